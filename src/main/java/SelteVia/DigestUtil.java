package SelteVia;

/** Static helpers over the digests (see Digest); Digests is this class too. */
public class DigestUtil {
  public static DigestEngine createDigest(String name) throws HashException {
    return Digest.create(name);
  }

  public static DigestEngine create(String name) throws HashException {
    return Digest.create(name);
  }

  public static int getDigestSize(Digest digest) {
    return digest.getSizeBits();
  }

  public static int bitLength(Digest digest) {
    return digest.getSizeBits();
  }

  public static byte[] getHash(Digest digest) {
    return digest.getHash();
  }

  public static byte[] result(Digest digest) {
    return digest.getHash();
  }

  /** Finishes the digest and returns its value. */
  public static byte[] finish(Digest digest) throws HashException {
    digest.transformFinalBlock(new byte[0], 0, 0);
    return digest.getHash();
  }
}
