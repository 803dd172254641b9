package SelteVia;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
* RC2/CBC/PKCS5Padding encryption.
*/
public class Rc2Cipher {

	/**
	 * Encrypts data using RC2 in CBC mode with PKCS5 padding.
	 */
	public static byte[] encrypt(byte[] input, byte[] key, byte[] vec, int len) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key, "RC2"); //$NON-NLS-1$
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding"); //$NON-NLS-1$
		RC2ParameterSpec rc2ps = new RC2ParameterSpec(len, vec);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, rc2ps);
		return cipher.doFinal(input);
	}
}
