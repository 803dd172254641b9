package SelteVia;

/**
 * Derives keys used with encryption algorithms
 *
 */
public class KeyDerivation {
  private String algorithm = "MD5";
  private String passphrase = "";
  private byte[] salt = new byte[0];

  /**
   * @param algorithm The algorithm to set.
   */
  public void setAlgorithm(String algorithm)
  {
    this.algorithm = algorithm;
  }
  /**
   * @param passphrase The passphrase to set.
   */
  public void setPassphrase(String passphrase)
  {
    this.passphrase = passphrase;
  }
  /**
   * @param salt The salt to set.
   */
  public void setSalt(byte[] salt)
  {
    this.salt = salt;
  }

  /**
   * Derives an encryption key.
   *
   * @param iterations The number of iterations
   * @param length The length of the derived key in bytes
   * @return The derived key
   * @throws Exception If an error occurs
   */
  public byte[] deriveEncryptionKey(int iterations, int length) throws Exception {
	  // The 64-byte constant (1s here, 2s for IV, 3s for MAC) keeps the three keys different for
	  // the same passphrase and salt.
	  byte[] d = new byte[64];
	  for (int i = 0; i < 64; i++) d[i] = 1;
	  return deriveBytes(iterations, d, length);
  }

  /**
   * Derives a MAC key.
   *
   * @param iterations The number of iterations
   * @param length The length of the derived key in bytes
   * @return The derived key
   * @throws Exception If an error occurs
   */
  public byte[] deriveMacKey(int iterations, int length) throws Exception
  {
    byte[] d = new byte[64];
    for (int i = 0; i < 64; i++) d[i] = 3;
    return deriveBytes(iterations, d, length);
  }

  /**
   * Derives an initialization vector key.
   *
   * @param iterations The number of iterations
   * @param length The length of the derived key in bytes
   * @return The derived key
   * @throws Exception If an error occurs
   */
  public byte[] deriveIvKey(int iterations, int length) throws Exception
  {
    byte[] d = new byte[64];
    for (int i = 0; i < 64; i++) d[i] = 2;
    return deriveBytes(iterations, d, length);
  }

  /**
   * Derive byte array.
   *
   * @param iterations The number of iterations
   * @param d Derivation constant
   * @param length The length in bytes
   * @return The derived key
   * @throws Exception If an error occurs
   */
  private byte[] deriveBytes(int iterations, byte[] d, int length) throws Exception {
    Digest hasher = Digest.create(algorithm);
    byte[] t = null, k = Bytes.EMPTY;
    int digestSize = hasher.getSizeBits()/8;
    // v is the hash's block size: 64 bytes, or 128 for SHA-384 and SHA-512 (RFC 7292 B.2).
    int v = digestSize > 32 ? 128 : 64;
    byte[] id = new byte[v];
    java.util.Arrays.fill(id, d[0]);
    d = id;
    // For example, a 16-byte digest and length 20 give 2 rounds, which produce 32 bytes that are
    // cut to 20.
    int rounds = (int)Math.ceil((double)length/digestSize);

    byte[] sals;
    if (salt == null || salt.length == 0) {
    	sals = Bytes.EMPTY;
    } else {
      // The salt is repeated to fill whole v-byte blocks; with v = 64, 8 bytes become 64 and 70 bytes
      // become 128.
      sals = new byte[v * (int)Math.ceil((double)salt.length/v)];
      for (int i=0; i<sals.length; i++) sals[i] = salt[i % salt.length];
    }

    byte[] p = null;
    p = getPassphraseBytes();
    byte[] pass;
    if (p == null || p.length == 0) {
    	pass = Bytes.EMPTY;
    } else {
      pass = new byte[v * (int)Math.ceil((double)p.length/v)];
      for (int i=0; i<pass.length; i++) pass[i] = p[i % p.length];
    }

    ByteArrayBuilder bb = new ByteArrayBuilder();
    bb.append(sals);
    bb.append(pass);
    byte[] saltAndPass = bb.toByteArray();

    // Each round changes saltAndPass in place, so later rounds hash different input.
    for (int j=0; j<rounds; j++) {
      hasher.reset();
      hasher.transformBlock(d, 0, d.length, d, 0);
      hasher.transformFinalBlock(saltAndPass, 0, saltAndPass.length);
      byte[] w = DigestUtil.getHash(hasher);
      // An iterations value of 0 or 1 gives a single hash.
      for (int i=1; i<iterations; i++) {
        hasher.reset();
        w = hasher.computeHash(w);
      }

      byte[] y = new byte[v];
      for (int i=0; i<y.length; i++) y[i] = w[i % w.length];
      //now, add Y to each v-byte block of SaltAndPass as if they are BigIntegers
      for (int b=0; b<saltAndPass.length/v; b++) {
        // Starting the carry at 1 adds Y+1. The carry out of byte 0 is dropped, so each block
        // wraps within its v bytes.
        int c = 1;
        for (int i=v-1; i>=0; i--) {
          c += (saltAndPass[b*v + i] & 0xFF) + (y[i] & 0xFF);
          saltAndPass[b*v + i] = (byte)c;
          c >>= 8;
        }
      }

      byte[] digestCode = ByteUtil.copy(k);
      byte[] temp = new byte[digestCode.length + w.length];
      System.arraycopy(digestCode, 0, temp, 0, digestCode.length);
      System.arraycopy(w, 0, temp, digestCode.length, w.length);
      k = temp;
    }

    bb = new ByteArrayBuilder();
    bb.append(k);
    // A length of 0 means 0 rounds and an empty result.
    return bb.slice(0, length);
  }

  /**
   * Passphrase bytes (UTF-16)
   *
   * @return The passphrase bytes
   * @throws Exception If an error occurs
   */
  private byte[] getPassphraseBytes() throws Exception
  {
    if (passphrase.length() == 0) return Bytes.EMPTY;
    // One spare character of space leaves two trailing zero bytes after the UTF-16BE text, so "ab"
    // gives 6 bytes.
    byte[] data = new byte[(passphrase.length()+1)*2];
    byte[] pass = passphrase.getBytes("UTF-16BE");
    System.arraycopy(pass, 0, data, 0, pass.length);
    return data;
  }


}
