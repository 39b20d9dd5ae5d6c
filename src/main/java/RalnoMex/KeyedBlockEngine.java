/*
 * Sets up an 8-byte-block cipher from a key expanded into three schedules taken at byte offsets 0,
 * 8 and 16. For keys that are not 24 bytes long, the first schedule is reused as the third, so a
 * 16-byte key gives first, second, first.
 */
package RalnoMex;

class KeyedBlockEngine extends BaseCipher {

	private int[] firstKey = new int[32];
	private int[] secondKey = new int[32];
	private int[] thirdKey = new int[32];

	KeyedBlockEngine(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
		super(iv, 8, 8, mode, padding, feedbackBits);
		KeySchedule.expand(key, 0, firstKey);
		KeySchedule.expand(key, 8, secondKey);

		// A 24-byte key carries its own third part; otherwise the first is reused.
		if (key.length == 24) {
			thirdKey = new int[32];
			KeySchedule.expand(key, 16, thirdKey);
		} else {
			thirdKey = firstKey;
		}

		this.keySet = true;
		this.ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception {
		// The call's result is not kept, so the output can only reach the inherited block through
		// DesCore.encrypt.
		DesCore.encrypt(block, firstKey, secondKey, thirdKey);
	}

}
