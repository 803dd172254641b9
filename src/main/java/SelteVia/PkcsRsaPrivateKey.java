/*
 * Reads an RSA private key from an encoded buffer into the inherited key fields. It skips an outer
 * header and element, and when the next tag has bit 0x10 set it steps through a wrapper,
 * descending once more if the following tag has bit 4 set. It then requires a tag with bit 2 and
 * reads the key integers in a fixed order. Decoding failures are reported as error 280.
 */
package SelteVia;

import java.math.BigInteger;

/**
 * RSA private key decoded from its ASN.1 form.
 */
class PkcsRsaPrivateKey extends DhKeyBase {
	public PkcsRsaPrivateKey(byte[] key, String password) {
		MessageBuffer mb = new MessageBuffer(key);
		try {
			mb.readHeader();
			mb.skipElement();
		}
		catch (Exception e) {
			throw new ErrorFormatter(280, "Error decoding key: password was incorrect.");
		}
		byte[] pkcs8 = mb.readBytes();
		// Bit 0x10 marks a wrapped key, so the version and algorithm identifier are skipped. If
		// the next element carries bit 4, its bytes are parsed again as a nested structure.
		if ((mb.lastTag() & 0x10) == 0x10) {
			MessageBuffer inner = new MessageBuffer(pkcs8);
			inner.readVersion();
			inner.skipAlgorithm();
			pkcs8 = mb.readBytes();
			if ((mb.lastTag() & 4) == 4) {
				mb = new MessageBuffer(pkcs8);
				mb.readHeader();
				mb.skipElement();
				pkcs8 = mb.readBytes();
			}
		}

		// should now be pointing at the RSA key
		if ((mb.lastTag() & 2) != 2) {
			throw new ErrorFormatter(280, "Unknown ASN.1 format for RSA key.");
		}
		try {
			// The integer already read is the modulus, and the rest follow in fixed order. Each is
			// read as an unsigned magnitude, so a leading 0xFF byte stays positive.
			modulus = new BigInteger(1, pkcs8);
			publicExponent = new BigInteger(1, mb.readBytes());
			privateExponent = new BigInteger(1, mb.readBytes());
			primeP = new BigInteger(1, mb.readBytes());
			primeQ = new BigInteger(1, mb.readBytes());
			exponentP = new BigInteger(1, mb.readBytes());
			exponentQ = new BigInteger(1, mb.readBytes());
			crtCoefficient = new BigInteger(1, mb.readBytes());
		}
		catch (Exception e) {
			throw new ErrorFormatter(280, "Error decoding key: password was incorrect.");
		}
		setPassword(password);
	}
}
