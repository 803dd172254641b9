package SelteVia;

/**
* Block cipher mode using three key schedules; a 16-byte key reuses the first schedule as the third.
*/
class TeaCbcMode
	extends BlockCipherBase
{

	private int[] k1 = new int[32];
	private int[] k2 = new int[32];
	private int[] k3 = new int[32];

	/**
	* Creates a new cipher instance.
	*
	* @param key encryption key
	* @param init initialization vector
	* @param direction direction of encryption or decryption
	* @param mode mode for processing blocks
	*/
	TeaCbcMode(byte[] key, byte[] init, int direction, int mode)
	{
		super(init, 8, 8, direction, mode);
		KeyScheduler.loadSchedule(key, 0, k1);
		KeyScheduler.loadSchedule(key, k1.length / 4, k2);
		if (key.length == 24)
		{
			k3 = new int[32];
			KeyScheduler.loadSchedule(key, k1.length / 2, k3);
		}
		else
		{
			k3 = k1;
		}
		e2dCapable = true;
		ivCapable = true;
	}

	@Override
	protected void processBlock()
		throws Exception
	{
		BlockRounds.apply(block, k1, k2, k3);
	}

}
