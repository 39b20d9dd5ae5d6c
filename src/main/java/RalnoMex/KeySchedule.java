package RalnoMex;

/**
 * The key schedules of the block ciphers: the DES working key (expand), and Twofish's 40 subkeys and
 * key-dependent S-boxes (expandKey, a 128-, 192- or 256-bit key) with its block function (transform).
 */
class KeySchedule
{
	// Twofish's 4-bit permutations t0..t3 of q0, then of q1.
	private static final int[][] Q_PARTS = {
		{ 0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4 },
		{ 0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD },
		{ 0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1 },
		{ 0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA },
		{ 0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5 },
		{ 0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8 },
		{ 0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF },
		{ 0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA } };
	private static final int[][] MDS = {
		{ 0x01, 0xEF, 0x5B, 0x5B }, { 0x5B, 0xEF, 0xEF, 0x01 }, { 0xEF, 0x5B, 0x01, 0xEF }, { 0xEF, 0x01, 0xEF, 0x5B } };
	private static final int[][] RS = {
		{ 0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E }, { 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5 },
		{ 0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19 }, { 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 } };
	private static final int[] Q0 = new int[256];
	private static final int[] Q1 = new int[256];

	static
	{
		for (int x = 0; x < 256; x++)
		{
			Q0[x] = permute(x, 0);
			Q1[x] = permute(x, 4);
		}
	}

	/**
	 * Fills key (32 words) with the DES working key of the 8 key bytes at offset.
	 */
	static void expand(byte[] data, int offset, int[] key)
	{
		System.arraycopy(DesCore.workingKey(data, offset), 0, key, 0, 32);
	}

	/**
	 * Fills subKeys (40 words) and sBoxes (4 x 256 words: S-box and MDS column of each byte position) for
	 * a Twofish key; a key of another length is padded with zeros to the next of 16, 24 or 32 bytes.
	 */
	static void expandKey(byte[] key, int[] subKeys, int[] sBoxes)
	{
		int k = (key.length <= 16) ? 2 : (key.length <= 24) ? 3 : 4;
		byte[] padded = new byte[8 * k];
		System.arraycopy(key, 0, padded, 0, Math.min(key.length, padded.length));
		int[] even = new int[k];
		int[] odd = new int[k];
		int[] s = new int[k];
		for (int i = 0; i < k; i++)
		{
			even[i] = ByteUtil.bytesToInt(reverse(padded, 8 * i, 4), 0, 4);
			odd[i] = ByteUtil.bytesToInt(reverse(padded, 8 * i + 4, 4), 0, 4);
			int word = 0;
			for (int r = 0; r < 4; r++)
			{
				int b = 0;
				for (int c = 0; c < 8; c++)
					b ^= multiply(RS[r][c], padded[8 * i + c] & 0xFF, 0x14D);
				word |= b << (8 * r);
			}
			s[k - 1 - i] = word;
		}
		for (int i = 0; i < 20; i++)
		{
			int a = h(2 * i * 0x01010101, even);
			int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd), 8);
			subKeys[2 * i] = a + b;
			subKeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		for (int j = 0; j < 4; j++)
			for (int x = 0; x < 256; x++)
				sBoxes[256 * j + x] = column(j, chain(j, x, s));
	}

	/**
	 * Encrypts one 16-byte Twofish block in place.
	 */
	static void transform(byte[] block, int[] subKeys, int[] sBoxes)
	{
		int[] r = new int[4];
		for (int i = 0; i < 4; i++)
			r[i] = ByteUtil.bytesToInt(reverse(block, 4 * i, 4), 0, 4) ^ subKeys[i];
		for (int round = 0; round < 16; round++)
		{
			int t0 = g(r[0], sBoxes);
			int t1 = g(Integer.rotateLeft(r[1], 8), sBoxes);
			int f0 = t0 + t1 + subKeys[2 * round + 8];
			int f1 = t0 + 2 * t1 + subKeys[2 * round + 9];
			int r2 = Integer.rotateRight(r[2] ^ f0, 1);
			int r3 = Integer.rotateLeft(r[3], 1) ^ f1;
			r[2] = r[0];
			r[3] = r[1];
			r[0] = r2;
			r[1] = r3;
		}
		for (int i = 0; i < 4; i++)
		{
			int word = r[(i + 2) % 4] ^ subKeys[i + 4];
			for (int j = 0; j < 4; j++)
				block[4 * i + j] = (byte) (word >>> (8 * j));
		}
	}

	private static int g(int x, int[] sBoxes)
	{
		return sBoxes[x & 0xFF] ^ sBoxes[256 + ((x >>> 8) & 0xFF)] ^ sBoxes[512 + ((x >>> 16) & 0xFF)] ^ sBoxes[768 + (x >>> 24)];
	}

	private static int h(int x, int[] list)
	{
		int result = 0;
		for (int j = 0; j < 4; j++)
			result ^= column(j, chain(j, (x >>> (8 * j)) & 0xFF, list));
		return result;
	}

	/**
	 * Byte position j of h: the q permutations XORed with byte j of each word of the list.
	 */
	private static int chain(int j, int y, int[] list)
	{
		int k = list.length;
		if (k == 4)
			y = ((j == 0 || j == 3) ? Q1 : Q0)[y] ^ ((list[3] >>> (8 * j)) & 0xFF);
		if (k >= 3)
			y = ((j < 2) ? Q1 : Q0)[y] ^ ((list[2] >>> (8 * j)) & 0xFF);
		int l1 = (list[1] >>> (8 * j)) & 0xFF;
		int l0 = (list[0] >>> (8 * j)) & 0xFF;
		switch (j)
		{
		case 0:
			return Q1[Q0[Q0[y] ^ l1] ^ l0];
		case 1:
			return Q0[Q0[Q1[y] ^ l1] ^ l0];
		case 2:
			return Q1[Q1[Q0[y] ^ l1] ^ l0];
		default:
			return Q0[Q1[Q1[y] ^ l1] ^ l0];
		}
	}

	/**
	 * Column j of the MDS matrix times the byte y, as a little-endian word.
	 */
	private static int column(int j, int y)
	{
		int word = 0;
		for (int i = 0; i < 4; i++)
			word |= multiply(MDS[i][j], y, 0x169) << (8 * i);
		return word;
	}

	private static int multiply(int a, int b, int poly)
	{
		int result = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
				result ^= a;
			a <<= 1;
			if ((a & 0x100) != 0)
				a ^= poly;
			b >>= 1;
		}
		return result;
	}

	private static int permute(int x, int table)
	{
		int a = x >> 4;
		int b = x & 0xF;
		for (int i = 0; i < 2; i++)
		{
			int a1 = a ^ b;
			int b1 = (a ^ (((b >> 1) | (b << 3)) & 0xF) ^ ((8 * a) & 0xF)) & 0xF;
			a = Q_PARTS[table + 2 * i][a1];
			b = Q_PARTS[table + 2 * i + 1][b1];
		}
		return (b << 4) | a;
	}

	private static byte[] reverse(byte[] data, int offset, int length)
	{
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++)
			result[i] = data[offset + length - 1 - i];
		return result;
	}
}
