package SelteVia;

/**
 * Derives cbReturn bytes from a password by hashing it with a 4-byte big-endian counter, one
 * digest per step.
 */
public class Sha1KeyGenerator extends KeyGeneratorBase
{
	private String hashAlgorithm = "SHA1";

	public void setHashAlgorithm(String value) throws Exception
	{
		if (value == null)
		{
			throw new NullArgumentException("value");
		}
		hashAlgorithm = value;
	}

	/**
	 * Each step fills hashLength bytes and the last step is cut short; a 20-byte digest and
	 * cbReturn 50 use counters 0, 1 and 2 and copy 20, 20 and 10 bytes. A cbReturn of 0 returns an
	 * empty array.
	 */
	public byte[] generateBytes(byte[] rgbPassword, int cbReturn) throws CryptoException
	{
		if (rgbPassword == null)
			throw new NullArgumentException("rgbSeed");

		if (cbReturn < 0)
			throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");

		// Initialize variables
		byte[] result = new byte[cbReturn];
		Digest hasher = DigestUtil.createDigest(hashAlgorithm);
		byte[] block = new byte[4];
		int hashLength = DigestUtil.getDigestSize(hasher) / 8;
		int count = 0;

		// While there is more key data to generate, do the following
		for (int i = 0; i < cbReturn; i += hashLength)
		{
			// Compute the hash. Start by converting the
			// counter to a 4 byte string, most significant
			// octet first
			block[0] = (byte)((count >> 24));
			block[1] = (byte)((count >> 16));
			block[2] = (byte)((count >> 8));
			block[3] = (byte)((count));
			byte[] temp = new byte[rgbPassword.length];
			hasher.transform(rgbPassword, 0, rgbPassword.length, temp, 0);
			hasher.update(block, 0, block.length);
			byte[] h = DigestUtil.finish(hasher);

			// Only the last digest can overrun the result, so copy just what is left.
			if (hashLength <= cbReturn - i)
			{
				System.arraycopy(h, 0, result, i, hashLength);
			}
			else
			{
				System.arraycopy(h, 0, result, i, cbReturn - i);
			}

			// Increment the counter
			hasher.reset();
			count++;
		}

		return result;
	}
}
