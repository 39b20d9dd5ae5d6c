package RalnoMex;

/**
 * A symmetric algorithm's description: its key and block sizes (bits), mode (1 CBC, 2 ECB, 3 OFB, 4 CFB)
 * and padding (1 none, 2 PKCS7); it makes the encrypting and decrypting transforms for a key and IV.
 */
public abstract class BaseCipherSpec
{
	protected int ivLength;
	protected int blockSize;
	protected int keyLength;
	protected int mode;
	protected int padding;
	protected KeySpec[] keySizes;
	protected KeySpec[] blockSizes;
	protected byte[] key;
	protected byte[] iv;

	public abstract CipherTransform createEncryptor(byte[] key, byte[] iv) throws ParseException;

	public abstract CipherTransform createDecryptor(byte[] key, byte[] iv) throws ParseException;

	public abstract void generateKey() throws ParseException;

	public abstract void generateIv() throws ParseException;

	/**
	 * Sets the key; its size must be one of keySizes.
	 */
	public void setKey(byte[] key) throws ParseException
	{
		for (int i = 0; i < keySizes.length; i++)
		{
			if (keySizes[i].allows(key.length * 8))
			{
				this.key = key.clone();
				this.keyLength = key.length * 8;
				return;
			}
		}
		throw new ParseException("A key of " + key.length * 8 + " bits is not valid for this algorithm.");
	}

	/**
	 * Sets the IV, ivLength bits long.
	 */
	public void setIv(byte[] iv) throws ParseException
	{
		if (iv.length * 8 != ivLength)
			throw new ParseException("The IV must be " + ivLength + " bits long.");
		this.iv = iv.clone();
	}
}
