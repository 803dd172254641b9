package SelteVia;

/** AlgorithmIdentifier ::= SEQUENCE { algorithm OID, parameters ANY OPTIONAL }. */
class AlgorithmIdentifier extends AbstractEncoder {
  OidElement algorithm = new OidElement();
  AbstractEncoder parameters = new AbstractEncoder();

  AlgorithmIdentifier() {
    tag = 0x30;
  }

  @Override
  int decodeContents(byte[] buf, int pos) {
    pos = algorithm.parse(buf, pos);
    if (!algorithm.decoded) {
      return pos;
    }
    if (!atEnd(buf, pos)) {
      pos = parameters.parse(buf, pos);
      if (!parameters.decoded) {
        return pos;
      }
    }
    return finishDecode(buf, pos);
  }
}
