/*
 * Bundles the working state for a CipherEngine of a given size: one encrypt and one decrypt
 * KeyBlock per position, four round KeyBlocks per position, a byte buffer and an offset starting
 * at zero.
 */
package RalnoMex;

class CipherState {
	public CipherState(int size) {
		engine = new CipherEngine(size);
		encryptKeys = new KeyBlock[size];
		decryptKeys = new KeyBlock[size];
		for (int i = 0; i < size; i++) {
			encryptKeys[i] = new KeyBlock();
			decryptKeys[i] = new KeyBlock();
		}
		// Every slot is filled up front, so no array entry is null after construction; e.g. size 2
		// gives 8 round keys and an 8-byte buffer.
		roundKeys = new KeyBlock[size * 4];
		for (int i = 0; i < size * 4; i++) {
			roundKeys[i] = new KeyBlock();
		}
		buffer = new byte[size * 4];
		offset = 0;
	}

	public CipherEngine engine;
	public KeyBlock[] encryptKeys;
	public KeyBlock[] decryptKeys;
	public KeyBlock[] roundKeys;
	public byte[] buffer;
	public int offset;
}
