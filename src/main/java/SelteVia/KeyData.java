package SelteVia;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A key read from its encoded form: the JDK public and private keys built from it, its algorithm
 * (1 = RSA) and the password it was given. setPassword stores the password and builds the keys.
 */
abstract class KeyData {
  protected int algorithmType;
  protected PublicKey publicKey;
  protected PrivateKey privateKey;
  protected String password;

  public abstract int getKeySize();

  protected abstract void buildKey(String provider);

  public void setPassword(String password) {
    this.password = password;
    buildKey(null);
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  /** The JDK key factory for the algorithm, from the named provider when one is given. */
  protected static KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {
    if (provider == null || provider.length() == 0) {
      return KeyFactory.getInstance(algorithm);
    }
    return KeyFactory.getInstance(algorithm, provider);
  }
}
