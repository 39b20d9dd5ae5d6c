package RalnoMex;

import org.bouncycastle.crypto.engines.ChaChaEngine;

/**
 * The ChaCha20 keystream (Bernstein's: 8-byte nonce, 64-bit block counter) in 64-byte blocks; the rounds
 * are BouncyCastle's.
 */
class StreamCipherCore extends ChaChaEngine
{
	/**
	 * Keys the stream with keyLength bytes (16 or 32) of key from offset and the nonce; the first block is
	 * the counter-th.
	 */
	public void init(byte[] key, byte[] nonce, long counter, int offset, int keyLength)
	{
		setKey(ByteUtil.subArray(key, offset, keyLength), nonce);
		engineState[12] = (int) counter;
		engineState[13] = (int) (counter >>> 32);
	}

	/**
	 * Writes the next 64 bytes of keystream to output.
	 */
	public void generateBlock(byte[] output)
	{
		generateKeyStream(output);
		advanceCounter();
	}
}
