/*
 * HMAC engine fixed to SHA-512 with an optional key; the no-argument form passes null.
 */
package SelteVia;

public class Sha512Hmac extends HmacEngine {

	public Sha512Hmac() throws HashAlgorithmException {
		this(null);
	}

	public Sha512Hmac(byte[] key) throws HashAlgorithmException {
		super("SHA512", key);
	}
}
