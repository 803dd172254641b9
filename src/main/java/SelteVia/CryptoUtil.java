package SelteVia;

/**
 * Helpers of the OpenPGP packets over the cipher specs and digests: an AES spec by key length,
 * mode and padding codes, OpenPGP hash ids (RFC 4880 9.4), random bytes and hex dumps.
 */
class CryptoUtil {
  /** The AES spec for a key of keyLength bytes. */
  static SymmetricAlgorithm createSpec(int keyLength) throws CryptoException {
    if (keyLength != 16 && keyLength != 24 && keyLength != 32) {
      throw new CryptoException("Specified key is not a valid size for this algorithm.");
    }
    return new AesCipherParameters();
  }

  static void setMode(SymmetricAlgorithm spec, int mode) {
    spec.setMode(mode);
  }

  /** Sets the padding code (1 = None). */
  static void setOption(SymmetricAlgorithm spec, int padding) {
    spec.setPadding(padding);
  }

  /** The cipher's block size in bits, the unit the packet's CFB works in. */
  static int getKeySize(SymmetricAlgorithm spec) {
    return spec.blockBits();
  }

  static int limit(int max, int value) {
    return Math.min(max, value);
  }

  static void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
    System.arraycopy(source, sourceOffset, target, targetOffset, length);
  }

  /** The digest of an OpenPGP hash id: 1 MD5, 2 SHA-1, 3 RIPEMD-160, 8 SHA-256, 9 SHA-384, 10 SHA-512, 11 SHA-224. */
  static Digest createDigest(int id) throws CryptoException {
    return Digest.create(AlgorithmNames.hashAlgorithm(id));
  }

  static void updateDigest(Digest digest, byte[] data, int length) throws CryptoException {
    digest.transformBlock(data, 0, length, null, 0);
  }

  static void appendToDigest(Digest digest, byte[] data, int length) throws CryptoException {
    updateDigest(digest, data, length);
  }

  /** Finishes the digest and appends its value to out. */
  static void finishDigest(Digest digest, DataBuffer out) {
    try {
      digest.transformFinalBlock(new byte[0], 0, 0);
    } catch (CryptoException e) {
      throw new HttpErrorException(e, 0x82, errorMessage(0x82));
    }
    out.write(digest.getHash());
  }

  /** Sets out to length random bytes. */
  static void randomize(DataBuffer out, int length) {
    out.set(RandomBytes.generate(length));
  }

  static String errorMessage(int code) {
    switch (code) {
      case 0x71: return "The packet has no data.";
      case 0x7b: return "Could not encrypt the data.";
      case 0x82: return "Could not decrypt the data.";
      default: return "OpenPGP error " + code + ".";
    }
  }

  static void dump(byte[] data, int length, TextBuffer text) {
    AlgorithmNames.appendHex(data, length, text);
  }

  /** The value of a keyed hash finished with doFinal. */
  static byte[] getMac(Digest mac) {
    return mac.getHash();
  }
}
