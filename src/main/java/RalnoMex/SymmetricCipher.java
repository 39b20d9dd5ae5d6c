package RalnoMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * XML Encryption's block ciphers (the JDK's): triple DES, AES and DES in CBC mode (padded), AES in GCM mode
 * (128-bit tag). The cipher text is as an xenc:CipherValue holds it: the IV, then the encrypted data (and
 * for GCM the tag). The key's length chooses AES-128, -192 or -256.
 */
class SymmetricCipher
{
	private static final String[] TRANSFORMATIONS = { null, "DESede/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding",
		"AES/GCM/NoPadding", "DES/CBC/PKCS5Padding" };
	private static final int[] IV_LENGTHS = { 0, 8, 16, 12, 8 };

	private int algorithm = 0;
	private byte[] key = BaseCryptoProcessor.EMPTY_BYTES;
	private byte[] iv = null;
	private byte[] input = BaseCryptoProcessor.EMPTY_BYTES;
	private byte[] output = BaseCryptoProcessor.EMPTY_BYTES;

	/**
	 * The cipher id of an XML Encryption algorithm URI: 1 triple DES, 2 AES-CBC, 3 AES-GCM, 4 DES.
	 */
	public int algorithmFor(String uri) throws ParseException
	{
		String name = uri.substring(uri.lastIndexOf('#') + 1).toLowerCase();
		if (name.equals("tripledes-cbc"))
			return 1;
		if (name.matches("aes(128|192|256)-cbc"))
			return 2;
		if (name.matches("aes(128|192|256)-gcm"))
			return 3;
		if (name.equals("des-cbc"))
			return 4;
		throw new ParseException("Not implemented for:" + uri);
	}

	/**
	 * iv: the IV to use, or null for a random one.
	 */
	public void init(byte[] iv, BinaryData key, int algorithm) throws ParseException
	{
		if (algorithm < 1 || algorithm >= TRANSFORMATIONS.length)
			throw new ParseException("Unsupported cipher: " + algorithm);
		this.iv = iv;
		this.key = key.getBytes();
		this.algorithm = algorithm;
	}

	public void setInput(String text)
	{
		input = ByteUtil.toBytes(text);
	}

	public void encrypt() throws ParseException
	{
		try
		{
			Cipher cipher = newCipher();
			output = ByteUtil.concat(cipher.getIV(), cipher.doFinal(input));
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	public byte[] getOutput()
	{
		return output;
	}

	/**
	 * Writes the IV and the encrypted data of the stream to the output.
	 */
	public void encryptStream(InputStream in, OutputStream out) throws IOException
	{
		Cipher cipher;
		try
		{
			cipher = newCipher();
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
		out.write(cipher.getIV());
		CipherOutputStream encrypted = new CipherOutputStream(out, cipher);
		in.transferTo(encrypted);
		encrypted.close();
	}

	private Cipher newCipher() throws GeneralSecurityException
	{
		byte[] nonce = (iv != null) ? iv : CipherUtil.randomBytes(IV_LENGTHS[algorithm]);
		String transformation = TRANSFORMATIONS[algorithm];
		AlgorithmParameterSpec spec = (algorithm == 3) ? new GCMParameterSpec(128, nonce) : new IvParameterSpec(nonce);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/'))), spec);
		return cipher;
	}
}
