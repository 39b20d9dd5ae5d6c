package RalnoMex;

/**
 * This class extends BaseCipher to provide a block cipher that uses a key made of three 
 * 8-byte parts.  A 16-byte key reuses the first part as the third.
 */
class AesCtrCipher extends BaseCipher {
	/**
	 * The first 8-byte part of the key, expanded into a 32-int schedule.
	 */
	private int[] key = new int[32];
	private int[] nonce = new int[32];
	private int[] subKey = new int[32];

	/**
	 * This method is responsible for creating an instance of the AesCtrCipher class 
	 * using the provided arguments.
	 * 
	 * @param key Byte array containing a key.
	 * @param iv Initialization vector as a byte array.
	 * @param mode Mode for cipher operation.
	 * @param wordSize Size of the words to assign to the block.
	 * @param blockLength Length of the block.
	 */
	AesCtrCipher(byte[] key, byte[] iv, int mode, int wordSize, int blockLength) {
		super(iv, 8, 8, mode, wordSize, blockLength);
		
		// Each 8-byte part of the key is expanded into its own 32-int schedule. The parts start at
		// offsets 0, 8 and 16.
		KeySchedule.expand(key, 0, this.key);
		KeySchedule.expand(key, 8, this.nonce);
		// Only a 24-byte key supplies a third part. Any other length makes subKey the same array
		// as key, so the first and third parts are one object.
		if (key.length == 24) {
			this.subKey = new int[32];
			KeySchedule.expand(key, 16, this.subKey);
		} else {
			this.subKey = this.key;
		}

		ivSet = true;
		keySet = true;
		// processBlock chooses the direction from mode, not from this flag.
		decrypting = true;
	}

	/**
	 * This method is responsible for calling the encryption or decryption engine based upon 
	 * the mode, passing in the data and the three key parts.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Modes 3 and 4 encrypt. Every other mode decrypts.
		if (this.mode == 4 || this.mode == 3) {
			DesCore.encrypt(block, key, nonce, subKey);
		} else {
			DesCore.decrypt(block, key, nonce, subKey);
		}
	}
}
