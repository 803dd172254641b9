package SelteVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash-algorithm base. Input goes in with transformBlock and is finished with transformFinalBlock
 * (or computeHash); getHash then holds the value and the digest starts over. A subclass gives the
 * three steps (start, add data, finish) under either name of a pair: initialize/reset,
 * hashCore/update, hashFinal/doFinal; it overrides one of each pair and the other calls it.
 * DigestEngine, HashAlgorithm, DigestBase, DataObject and LegacyByteArrayHolder are this class under
 * the names other files give it.
 */
public abstract class Digest implements Cloneable {
  protected byte[] hashValue;

  /** The digest named SHA1, SHA224, SHA256, SHA384, SHA512, MD5 or RIPEMD160 (case and dashes ignored). */
  public static DigestEngine create(String name) throws HashException {
    switch (name == null ? "" : name.replace("-", "").toUpperCase()) {
      case "SHA1": return new Sha1Digest();
      case "SHA256": return new Sha256Digest2();
      case "SHA384": return new JdkDigest("SHA-384");
      case "SHA512": return new JdkDigest("SHA-512");
      case "RIPEMD160": return new Ripemd160Engine();
      case "SHA224": return new JdkDigest("SHA-224");
      case "MD5": return new JdkDigest("MD5");
      default: throw new HashException("Hash algorithm " + name + " is not supported.");
    }
  }

  /** The hash size in bits. */
  public abstract int getSizeBits();

  public void initialize() throws HashException {
    reset();
  }

  public void reset() throws HashException {
    initialize();
  }

  protected void hashCore(byte[] data, int offset, int length) throws HashException {
    update(data, offset, length);
  }

  protected void update(byte[] data, int offset, int length) throws HashException {
    hashCore(data, offset, length);
  }

  protected byte[] hashFinal() throws HashException {
    return doFinal();
  }

  protected byte[] doFinal() throws HashException {
    return hashFinal();
  }

  /** Hashes length bytes and copies them to output (when given and elsewhere). */
  public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset)
      throws HashException {
    hashCore(input, offset, length);
    if (output != null && (output != input || outputOffset != offset)) {
      System.arraycopy(input, offset, output, outputOffset, length);
    }
    return length;
  }

  /** Hashes the last bytes, keeps the value for getHash and starts over; returns the bytes. */
  public byte[] transformFinalBlock(byte[] input, int offset, int length) throws HashException {
    hashCore(input, offset, length);
    hashValue = hashFinal();
    initialize();
    return ByteUtil.copyRange(input, offset, length);
  }

  public byte[] computeHash(byte[] data) throws HashException {
    transformFinalBlock(data, 0, data.length);
    return getHash();
  }

  public byte[] getHash() {
    return hashValue == null ? null : hashValue.clone();
  }

  // The same calls under the names other files use.

  public int processBlock(byte[] input, int offset, int length, byte[] output, int outputOffset)
      throws HashException {
    return transformBlock(input, offset, length, output, outputOffset);
  }

  public int transform(byte[] input, int offset, int length, byte[] output, int outputOffset)
      throws HashException {
    return transformBlock(input, offset, length, output, outputOffset);
  }

  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset)
      throws HashException {
    return transformBlock(input, offset, length, output, outputOffset);
  }

  public byte[] finalUpdate(byte[] input, int offset, int length) throws HashException {
    return transformFinalBlock(input, offset, length);
  }

  public byte[] doFinal(byte[] input, int offset, int length) throws HashException {
    return transformFinalBlock(input, offset, length);
  }

  public byte[] digest(byte[] data) throws HashException {
    return computeHash(data);
  }

  public void init() throws HashException {
    initialize();
  }

  /** A digest the JDK computes (SHA-224, SHA-384, SHA-512, MD5). */
  private static final class JdkDigest extends HashAlgorithm {
    private final MessageDigest engine;

    JdkDigest(String algorithm) throws HashException {
      try {
        engine = MessageDigest.getInstance(algorithm);
      } catch (NoSuchAlgorithmException e) {
        throw new HashException(e.getMessage());
      }
      hashSize = engine.getDigestLength() * 8;
    }

    @Override
    public void initialize() {
      engine.reset();
    }

    @Override
    protected void hashCore(byte[] data, int offset, int length) {
      engine.update(data, offset, length);
    }

    @Override
    protected byte[] hashFinal() {
      return engine.digest();
    }
  }
}
