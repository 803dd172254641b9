/*
 * Holds RSA key components filled in by subclasses, and buildKey turns them into JCA keys through
 * a KeyFactory. A modulus and at least one exponent are required. The public key is built whenever
 * the public exponent is set. The private key uses CRT form when the public exponent and both
 * primes are known, deriving any missing CRT values, and otherwise the plain
 * modulus/private-exponent form.
 */
package SelteVia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * This abstract class stores RSA key information.
 * Subclasses of this will fill in the BigIntegers for the various
 * key components.
 *
 */
abstract class RsaKeyData extends KeyData {
	
	protected BigInteger modulus;
	protected BigInteger publicExponent;
	protected BigInteger privateExponent;
	protected BigInteger primeP;
	protected BigInteger primeQ;
	protected BigInteger exponentP;
	protected BigInteger exponentQ;
	protected BigInteger crtCoefficient;

	protected RsaKeyData() {
		
		modulus = null;
		publicExponent = null;
		privateExponent = null;
		primeP = null;
		primeQ = null;
		exponentP = null;
		exponentQ = null;
		crtCoefficient = null;

		algorithmType = 1;
	}
	
	protected void buildKey(String provider) throws BitStreamException {
		
		if (modulus == null) {
			throw new BitStreamException(280, "RSA key data contained no modulus.");
		}
		// Either exponent alone is enough; the key that cannot be built is left unset.
		if (publicExponent == null && privateExponent == null) {
			throw new BitStreamException(280, "RSA key data contained no public or private values.");
		}
		
		try {
			
			KeyFactory factory = getKeyFactory("RSA", provider);
						
			if (publicExponent != null) {
				publicKey = factory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
			}
			
			if (privateExponent != null) {
				
				if (publicExponent != null && primeP != null && primeQ != null) {
					// Missing CRT values follow from d, p and q. E.g. p=61, q=53, d=2753 give dP =
					// 2753 mod 60 = 53, dQ = 2753 mod 52 = 49 and qInv = 53⁻¹ mod 61 = 38.
					if (exponentP == null)
						exponentP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
					if (exponentQ == null)
						exponentQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
					if (crtCoefficient == null)
						crtCoefficient = primeQ.modInverse(primeP);
					
					privateKey = factory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, 
																	primeP, primeQ, exponentP, exponentQ, crtCoefficient));
				}
				else {
					privateKey = factory.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
				}
			}
			
		} catch (Exception ex) {
			// Every exception from the factory or the spec construction is reported with this one
			// code-280 message.
			throw new BitStreamException(280, "Could not validate RSA key data.");
		}
	}
			
	@Override
	public int getKeySize() {
		// E.g. modulus 3233 (61 × 53) has bit length 12; without a modulus the size is 0.
		return modulus != null ? modulus.bitLength() : 0;
	}

}
