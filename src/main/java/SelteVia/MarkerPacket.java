package SelteVia;

/**
 * Packet type with fixed setup arguments and packet tag 3.
 */
class MarkerPacket extends BasicPacket
{
  public MarkerPacket()
  {
    setup(2, 2, false);
    this.packetTag = 3;
  }
}
