package SelteVia;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A key and the JDK block cipher that runs it (Blowfish unless another is named) in ECB without
 * padding, in one direction; process transforms whole blocks in place.
 */
class KeyHolder {
  private final String algorithm;
  private final boolean encrypting;
  private byte[] key;
  private Cipher cipher;

  KeyHolder() {
    this("Blowfish", true);
  }

  KeyHolder(String algorithm, boolean encrypting) {
    this.algorithm = algorithm;
    this.encrypting = encrypting;
  }

  void setKey(byte[] key) {
    this.key = key.clone();
    cipher = null;
  }

  void process(byte[] blocks) throws CryptoException {
    try {
      if (cipher == null) {
        cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        cipher.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
      }
      cipher.doFinal(blocks, 0, blocks.length, blocks, 0);
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.getMessage());
    }
  }
}
