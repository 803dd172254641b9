package SelteVia;

/** The OpenPGP packet base (see BasePacket) set up by setup(type, version, critical). */
class BasicPacket extends BasePacket {
  int version;

  void setup(int type, int version, boolean critical) {
    initPacket(type, critical);
    this.version = version;
  }
}
