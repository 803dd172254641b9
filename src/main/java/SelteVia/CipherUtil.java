package SelteVia;

/** Runs a held key's block cipher (see KeyHolder) on a block in place. */
class CipherUtil {
  static void init(byte[] block, KeyHolder keyHolder) throws CryptoException {
    keyHolder.process(block);
  }
}
