/*
 * Packs each 8-byte block into two big-endian ints and runs TEA-style rounds keyed by four ints
 * read from 16 key bytes; decipher undoes encipher by starting sum at delta times the round count
 * and reversing each round.
 */
package SelteVia;

/**
* Tiny Encryption Algorithm rounds on 64-bit blocks with 128-bit keys.
*/
public class XteaCipher
	extends CipherAlgorithm
{

	private static int readInt(byte[] data, int pos)
	{
		// Masking each shifted byte stops sign extension; for example, bytes 0x80, 0, 0, 1 give
		// 0x80000001.
		return (data[pos] << 24) & 0xFF000000 | (data[pos + 1] << 16) & 0x00FF0000 |
			   (data[pos + 2] << 8) & 0x0000FF00 | (data[pos + 3]) & 0x000000FF;
	}

	private static void writeInt(int value, byte[] data, int pos)
	{
		data[pos] = (byte)(value >>> 24);
		data[pos + 1] = (byte)(value >>> 16);
		data[pos + 2] = (byte)(value >>> 8);
		data[pos + 3] = (byte)(value);
	}

	static void loadKey(byte[] key, int[] k)
	{
		for (int i = 0; i < 4; i++)
		{
			k[i] = readInt(key, i * 4);
		}
	}

	static void encipher(byte[] data, int[] k, int numRounds)
	{
		int y = readInt(data, 0);
		int z = readInt(data, 4);

		int delta = 0x9e3779b9;
		int sum = 0;

		for (int i = 0; i < numRounds; i++)
		{
			sum += delta;
			y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
			z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
		}

		writeInt(y, data, 0);
		writeInt(z, data, 4);
	}

	static void decipher(byte[] data, int[] k, int numRounds)
	{
		int y = readInt(data, 0);
		int z = readInt(data, 4);

		int delta = 0x9e3779b9;

		int sum;

		if (numRounds == 32)
		{
			// 0xC6EF3720 is 0x9e3779b9 * 32 wrapped to 32 bits, the sum encipher reaches after 32
			// rounds.
			sum = 0xC6EF3720;
		}
		else
		{
			sum = delta * numRounds;
		}

		for (int i = 0; i < numRounds; i++)
		{
			z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
			y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
			sum -= delta;
		}

		writeInt(y, data, 0);
		writeInt(z, data, 4);
	}

}
