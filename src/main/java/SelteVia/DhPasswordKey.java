/*
 * Reads the key material's bytes as unsigned integers for the exponent and modulus, reports any
 * decoding failure as an incorrect password, then applies the salt.
 */
package SelteVia;

import java.math.BigInteger;

class DhPasswordKey extends DhKeyBase {
	public DhPasswordKey(KeyMaterial key, String base32Salt) {
		try {
			publicExponent = new BigInteger(1,key.getKeyBytes());			
			modulus = new BigInteger(1,key.getKeyBytes());			
		} catch (Exception ex) {
			throw new ErrorFormatter(280, "Error decoding key: password was incorrect.");
		}
		
		setPassword(base32Salt);
	}
}
