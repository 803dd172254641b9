/*
 * Encrypts and decrypts byte arrays with RC4 through the standard JCA Cipher API. Each call builds
 * a new cipher from the raw key, so every message starts the keystream from its beginning and
 * decrypt reverses encrypt.
 */
package SelteVia;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Cipher2 {

	public static byte[] encrypt(byte[] input, byte[] key) throws Exception {

		SecretKeySpec skeySpec = new SecretKeySpec(key, "RC4");
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(input);
	}

	public static byte[] decrypt(byte[] input, byte[] key) throws Exception {

		SecretKeySpec skeySpec = new SecretKeySpec(key, "RC4");
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(input);
	}

}
