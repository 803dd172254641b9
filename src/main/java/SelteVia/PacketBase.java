package SelteVia;

/** The OpenPGP packet base (see BasePacket) under the name its part uses. */
class PacketBase extends BasePacket {
}
