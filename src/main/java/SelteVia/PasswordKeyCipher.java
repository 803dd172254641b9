package SelteVia;

import java.math.BigInteger;

/**
* A class for storing an RSA key.
*/
class PasswordKeyCipher extends RsaKeyData {
	/**
	* Reads the key values from the given source.
	*
	* @param input
	*            The KeySource to read the key from.
	* @param password
	*            The password.
	*/
	public PasswordKeyCipher(KeySource input, String password) {
		try {
			// Extract exponent.
			byte[] keyData = input.readKeyBytes();
			// Signum 1 reads the bytes as an unsigned big-endian number. The exponent comes first,
			// then the modulus.
			publicExponent = new BigInteger(1, keyData);
			// Extract modulus (public key).
			keyData = input.readKeyBytes();
			modulus = new BigInteger(1, keyData);
		} catch (Exception e) {
			// throw the special "password is wrong" error
			throw new ValidationException(280, "Error decoding key: password was incorrect.");
		}
		// buildKey runs outside the try, so its exceptions are not turned into error 280.
		this.setPassword(password);
	}
}
