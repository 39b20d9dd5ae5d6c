package RalnoMex;

/**
 * AES in counter mode turning data in place, for keys of keySize bytes (16, 24 or 32): init(key, counter
 * block), then process for each piece and processFinal for the last, after which it starts again from the
 * first counter block; getState gives the counter block of the next keystream block. The JDK's AES does the
 * work.
 */
class CipherEngine
{
	private int keySize;
	private byte[] key;
	private byte[] start;
	private CipherUtil cipher;
	private long done = 0;

	CipherEngine(int keySize)
	{
		this.keySize = keySize;
	}

	public static CipherEngine create(int keySize) throws ParseException
	{
		if (keySize != 16 && keySize != 24 && keySize != 32)
			throw new ParseException("Unsupported key size " + keySize + ".");
		return new CipherEngine(keySize);
	}

	/**
	 * An engine with the same key and first counter block, at its start.
	 */
	public CipherEngine duplicate() throws ParseException
	{
		CipherEngine engine = new CipherEngine(keySize);
		if (key != null)
			engine.init(key, start);
		return engine;
	}

	public void init(byte[] key, byte[] counter) throws ParseException
	{
		if (key.length != keySize)
			throw new ParseException("The key must be " + keySize + " bytes long.");
		this.key = key.clone();
		this.start = counter.clone();
		cipher = new CipherUtil();
		cipher.initCipher("AES", this.key, start, true, 6, 1);
		done = 0;
	}

	public void process(byte[] data) throws ParseException
	{
		System.arraycopy(cipher.process(data, 0, data.length, false), 0, data, 0, data.length);
		done += data.length;
	}

	public void processFinal(byte[] data) throws ParseException
	{
		System.arraycopy(cipher.process(data, 0, data.length, true), 0, data, 0, data.length);
		done = 0;
	}

	public byte[] getState()
	{
		byte[] state = start.clone();
		long blocks = (done + 15) / 16;
		for (int i = state.length - 1; i >= 0 && blocks != 0; i--)
		{
			long sum = (state[i] & 0xFF) + (blocks & 0xFF);
			state[i] = (byte) sum;
			blocks = (blocks >>> 8) + (sum >>> 8);
		}
		return state;
	}
}
