package SelteVia;

/** The packet data buffer (see DataBuffer) under the name its parts use. */
class ByteBuilder extends DataBuffer {
}
