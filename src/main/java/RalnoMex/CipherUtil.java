package RalnoMex;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher, MAC or hash of the JDK by the library's ids: mode 1 CBC, 2 ECB, 3 OFB, 4 CFB, 6 CTR; padding 1
 * none, 2 PKCS7. As a CipherTransform it turns data for a BaseCipherSpec.
 */
class CipherUtil implements CipherTransform
{
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[] MODES = { null, "CBC", "ECB", "OFB", "CFB", null, "CTR" };
	private static final String[] PADDINGS = { null, "NoPadding", "PKCS5Padding" };

	private Cipher cipher;
	private Mac mac;
	private byte[] macValue;
	private MessageDigest digest;
	private byte[] result;

	public static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	public void initCipher(String algorithm, byte[] key, byte[] iv, boolean encrypt, int mode, int padding) throws ParseException
	{
		if (mode < 1 || mode >= MODES.length || MODES[mode] == null || padding < 1 || padding >= PADDINGS.length)
			throw new ParseException("Unsupported cipher mode " + mode + " or padding " + padding + ".");
		try
		{
			cipher = Cipher.getInstance(algorithm + "/" + MODES[mode] + "/" + PADDINGS[padding]);
			int direction = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (mode == 2)
				cipher.init(direction, new SecretKeySpec(key, algorithm));
			else
				cipher.init(direction, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	/**
	 * Turns length bytes of data from offset; the last piece ends the data (padding added or checked).
	 */
	public byte[] process(byte[] data, int offset, int length, boolean last) throws ParseException
	{
		try
		{
			if (last)
				return cipher.doFinal(data, offset, length);
			byte[] result = cipher.update(data, offset, length);
			return (result == null) ? BaseCryptoProcessor.EMPTY_BYTES : result;
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	public int transform(byte[] in, int offset, int length, byte[] out, int outOffset) throws ParseException
	{
		byte[] result = process(in, offset, length, false);
		System.arraycopy(result, 0, out, outOffset, result.length);
		return result.length;
	}

	public byte[] transformFinal(byte[] in, int offset, int length) throws ParseException
	{
		return process(in, offset, length, true);
	}

	public void initMac(String algorithm, byte[] key) throws ParseException
	{
		try
		{
			mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	/**
	 * Adds data to the MAC; the last piece ends it (getMac gives the value).
	 */
	public void updateMac(byte[] data, boolean last)
	{
		mac.update(data);
		if (last)
			macValue = mac.doFinal();
	}

	public byte[] getMac()
	{
		return macValue;
	}

	/**
	 * Starts a hash of the algorithm named (MessageDigest's names: md5, sha1, sha256, SHA-512, ...).
	 */
	public void init(String algorithm) throws ParseException
	{
		try
		{
			digest = MessageDigest.getInstance(algorithm);
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
		result = null;
	}

	/**
	 * Adds length bytes of data from offset to the hash; the last piece ends it (getResult gives the value).
	 */
	public void update(byte[] data, int offset, int length, boolean last)
	{
		digest.update(data, offset, length);
		if (last)
			result = digest.digest();
	}

	public void doFinal(byte[] data, boolean last)
	{
		update(data, 0, data.length, last);
	}

	public byte[] getResult()
	{
		return result;
	}
}
