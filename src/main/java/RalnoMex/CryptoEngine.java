package RalnoMex;

/**
 * Block cipher with 16-byte blocks working on a pre-expanded key schedule.
 */
class CryptoEngine extends BaseCipher
{
	private int[] subKeys = new int[40];
	private int[] sBoxes = new int[1024];

	/**
	 * Creates a new instance of the cryptographic engine.
	 * 
	 * @param key
	 *            The encryption key.
	 * @param initializationVector
	 *            The initialization vector.
	 * @param mode
	 *            The cipher mode.
	 * @param blockPaddingMode
	 *            The block padding mode.
	 * @param addBlockPaddingMode
	 *            The additional block padding mode.
	 */
	CryptoEngine(byte[] key, byte[] initializationVector, int mode, int blockPaddingMode, int addBlockPaddingMode)
	{
		// The block size of 16 bytes must match what KeySchedule.transform works on.
		super(initializationVector, 16, 16, mode, blockPaddingMode, addBlockPaddingMode);

		/*
		 * Pre-expand the key into the sub-key and S-box tables.
		 */
		KeySchedule.expandKey(key, subKeys, sBoxes);
		// Both flags are set here because the key schedule is expanded and the IV is handed to the
		// base class in this constructor. The key cannot be changed afterwards.
		keySet = true;
		ivSet = true;
	}

	/**
	 * Each block is processed with the sub-key and S-box tables filled once by the constructor.
	 */
	@Override
	protected void processBlock() throws Exception
	{
		/*
		 * Encrypt/decrypt the input block.
		 */
		KeySchedule.transform(block, subKeys, sBoxes);
	}
}
