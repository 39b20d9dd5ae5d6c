package RalnoMex;

/**
 * AES as a BaseCipherSpec (keys of 128, 192 or 256 bits, 128-bit blocks, CBC without padding unless set
 * otherwise); its transforms are the JDK's AES through CipherUtil.
 */
class JdkAesSpec extends BaseCipherSpec
{
	JdkAesSpec()
	{
		keySizes = new KeySpec[] { new KeySpec(128, 256, 64) };
		blockSizes = new KeySpec[] { new KeySpec(128, 128, 0) };
		ivLength = 128;
		blockSize = 128;
		keyLength = 256;
		mode = 1;
		padding = 1;
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv) throws ParseException
	{
		return create(key, iv, true);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv) throws ParseException
	{
		return create(key, iv, false);
	}

	@Override
	public void generateKey() throws ParseException
	{
		setKey(CipherUtil.randomBytes(keyLength / 8));
	}

	@Override
	public void generateIv() throws ParseException
	{
		setIv(CipherUtil.randomBytes(ivLength / 8));
	}

	private CipherTransform create(byte[] key, byte[] iv, boolean encrypt) throws ParseException
	{
		CipherUtil cipher = new CipherUtil();
		cipher.initCipher("AES", key, iv, encrypt, mode, padding);
		return cipher;
	}
}
