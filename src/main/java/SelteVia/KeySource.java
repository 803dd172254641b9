package SelteVia;

/**
 * Reader of a key blob made of length-prefixed values (a 4-byte big-endian length, then that many
 * bytes), as in an SSH public key blob. KeyMaterial is this reader under the name its part uses.
 */
class KeySource {
  private final byte[] blob;
  private int position;

  KeySource(byte[] blob) {
    this.blob = blob;
  }

  /** The next value; fails past the end of the blob. */
  public byte[] readKeyBytes() {
    int length = ((blob[position] & 0xFF) << 24) | ((blob[position + 1] & 0xFF) << 16)
        | ((blob[position + 2] & 0xFF) << 8) | (blob[position + 3] & 0xFF);
    if (length < 0 || length > blob.length - position - 4) {
      throw new ErrorFormatter(280, "Key data is truncated.");
    }
    byte[] value = java.util.Arrays.copyOfRange(blob, position + 4, position + 4 + length);
    position += 4 + length;
    return value;
  }

  public byte[] getKeyBytes() {
    return readKeyBytes();
  }
}
