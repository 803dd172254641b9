package SelteVia;

/** The ASN.1 byte buffer (see MessageBuffer) read as key material. */
class KeyReader extends MessageBuffer {
  KeyReader(byte[] bytes) {
    super(bytes);
  }
}
