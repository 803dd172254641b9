/*
 * Configures the HMAC engine base with algorithm name RIPEMD160 and an optional initial state.
 */
package SelteVia;

public class Ripemd160Digest extends HmacEngine {
	public Ripemd160Digest() throws CryptoException {
		this(null);
	}

	public Ripemd160Digest(byte[] initialState) throws CryptoException {
		super("RIPEMD160", initialState);
	}
}
