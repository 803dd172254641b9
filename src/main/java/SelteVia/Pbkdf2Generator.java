/*
 * Computes a PBKDF2 key from password, salt, iteration count and bit length, with the HMAC named
 * by algorithm (HMACSHA1 by default). Callers either set the properties and call deriveKey, or
 * pass everything to pbkdf2 with a ready MAC holder. pbkdf2 computes one MAC-sized block per step
 * through computeBlock, trims to the requested length, and both stores the result in derivedKey
 * and returns it.
 */
package SelteVia;

public class Pbkdf2Generator {
  private static byte[] EMPTY_BYTES = new byte[0];

  public Pbkdf2Generator() {
  }

  private String algorithm = "HMACSHA1";
  public String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(String value) {
    algorithm = value;
  }

  private byte[] password = new byte[0];
  public byte[] getPassword() {
    return password;
  }

  public void setPassword(byte[] value) {
    password = value;
  }

  private byte[] salt = new byte[0];
  public byte[] getSalt() {
    return salt;
  }

  public void setSalt(byte[] value) {
    salt = value;
  }

  private int iterationCount;
  public int getIterationCount() {
    return iterationCount;
  }

  public void setIterationCount(int value) {
    iterationCount = value;
  }

  private int keyLength;
  public int getKeyLength() {
    return keyLength;
  }

  public void setKeyLength(int value) {
    keyLength = value;
  }

  private byte[] derivedKey;
  public byte[] deriveKey() throws CryptoException {
    return pbkdf2(HmacSupport.createMac(getAlgorithm()), getPassword(), getSalt(), getIterationCount(), getKeyLength());
  }

  public byte[] pbkdf2(ByteArrayHolder holder, byte[] password, byte[] salt, int iterationCount, int keyLengthInBits) throws CryptoException {
    int keyLength = keyLengthInBits / 8;
    int hLen = HmacSupport.macLength(holder)/8;
    derivedKey = new byte[keyLength];

    // The limit is 2^32 − 1 blocks of hLen bytes, computed in double so the product cannot
    // overflow.
    if (keyLength > ((Math.pow(2, 32) - 1) * hLen)) {
      throw new BitStreamException(200, "derived key too long");
    }

    // A null password or salt is treated as empty rather than failing.
    if (password == null) {
      password = EMPTY_BYTES;
    }
    if (salt == null) {
      salt = EMPTY_BYTES;
    }

    // Ceiling division: a 16-byte key with 20-byte blocks needs 1 block and keeps its first 16
    // bytes.
    int l = blockCount(keyLength, hLen);
    byte[] sB = new byte[l * hLen];
    int offset = 0;
    for (int bIdx = 0; bIdx < l; bIdx++) {
      computeBlock(holder, password, salt, iterationCount, bIdx, sB, offset);
      offset += hLen;
    }

    NetUtil.copyBytes(sB, 0, derivedKey, 0, keyLength);
    return derivedKey;
  }

  private static void computeBlock(ByteArrayHolder holder, byte[] password, byte[] salt,
    int iterationCount, int blockNumber, byte[] blockBuffer, int blockOffset) throws CryptoException {

    // Turns the 0-based loop index into the 1-based block number that follows the salt as a 4-byte
    // big-endian integer; block 2 appends 00 00 00 02.
    blockNumber++;

    byte[] bI = new byte[salt.length + 4];
    NetUtil.copyBytes(salt, 0, bI, 0, salt.length);

    bI[salt.length + 0] = (byte)(blockNumber >>> 24);
    bI[salt.length + 1] = (byte)(blockNumber >>> 16);
    bI[salt.length + 2] = (byte)(blockNumber >>> 8);
    bI[salt.length + 3] = (byte)(blockNumber & 0x000000FF);

    byte[] u = new byte[HmacSupport.macLength(holder)/8];
    for (int i = 0; i < iterationCount; i++) {
      // The holder is reset and keyed again each round. bI first holds salt plus block number,
      // then each MAC output, and u keeps the XOR of every output.
      holder.reset();
      HmacSupport.initMac(holder, password);
      holder.update(bI, 0, bI.length);
      bI = HmacSupport.doFinal(holder);

      xorInto(u, bI);
    }

    NetUtil.copyBytes(u, 0, blockBuffer, blockOffset, u.length);
  }

  private static void xorInto(byte[] destination, byte[] source) {
    for (int idx = 0; idx < destination.length; idx++) {
      destination[idx] ^= source[idx];
    }
  }

  private int blockCount(int keyLength, int hLen) {
    return (keyLength/hLen) + ((keyLength%hLen) > 0 ? 1 : 0);
  }
}
