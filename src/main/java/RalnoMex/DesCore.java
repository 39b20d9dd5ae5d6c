package RalnoMex;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * Triple DES (encrypt-decrypt-encrypt) on one 8-byte block in place, with three DES working keys as
 * KeySchedule.expand makes them; DES itself (key schedule and rounds) is BouncyCastle's.
 */
class DesCore extends DESEngine
{
	private static final DesCore DES = new DesCore();

	/**
	 * The DES working key (32 words, in encryption order) of the 8 key bytes at offset.
	 */
	static int[] workingKey(byte[] key, int offset)
	{
		return DES.generateWorkingKey(true, ByteUtil.subArray(key, offset, 8));
	}

	static void encrypt(byte[] block, int[] first, int[] second, int[] third)
	{
		DES.desFunc(first, block, 0, block, 0);
		DES.desFunc(reverse(second), block, 0, block, 0);
		DES.desFunc(third, block, 0, block, 0);
	}

	static void decrypt(byte[] block, int[] first, int[] second, int[] third)
	{
		DES.desFunc(reverse(third), block, 0, block, 0);
		DES.desFunc(second, block, 0, block, 0);
		DES.desFunc(reverse(first), block, 0, block, 0);
	}

	/**
	 * The working key for the other direction: the 16 round key pairs in reverse order.
	 */
	private static int[] reverse(int[] key)
	{
		int[] result = new int[32];
		for (int i = 0; i < 32; i += 2)
		{
			result[i] = key[30 - i];
			result[i + 1] = key[31 - i];
		}
		return result;
	}
}
