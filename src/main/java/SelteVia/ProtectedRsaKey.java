package SelteVia;

import java.math.BigInteger;

/**
 * RSA key read from encoded key material and protected by a password.
 */
class ProtectedRsaKey extends RsaKeyBase
{
  public ProtectedRsaKey(byte[] protectedkey, String password)
  {
    KeyReader keyreader = new KeyReader(protectedkey);

    try
    {
      // skip the two leading structures
      keyreader.skip();
      keyreader.skip();

      // follow with the parameters needed to create the key
      modulus = new BigInteger(1, keyreader.readBytes());
      publicExponent = new BigInteger(1, keyreader.readBytes());
      primeP = new BigInteger(1, keyreader.readBytes());
      primeQ = new BigInteger(1, keyreader.readBytes());
      privateExponent = new BigInteger(1, keyreader.readBytes());
    }
    catch (Exception e)
    {
      // Any parse failure is reported as a wrong password.
      throw new HttpErrorException(280, "Error decoding key: password was incorrect.");
    }

    // The password is stored only after all five values have parsed.
    setPassword(password);
  }
}
