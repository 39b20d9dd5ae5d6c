package RalnoMex;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Makes the ciphers and hashes of the library by name.
 */
class CryptoFactory
{
	/**
	 * The cipher of this name; "aes" is the one there is.
	 */
	public static BaseCipherSpec createCipher(String name) throws ParseException
	{
		if (name.equalsIgnoreCase("aes"))
			return new JdkAesSpec();
		throw new ParseException("Unsupported cipher algorithm: " + name + ".");
	}

	public static void setMode(BaseCipherSpec cipher, int mode)
	{
		cipher.mode = mode;
	}

	/**
	 * The hash of this name (SHA1, SHA-256, SHA256, MD5, ...; as the JDK names them, SHAn also without the
	 * hyphen), or of an XML digest URI (http://www.w3.org/2001/04/xmlenc#sha256).
	 */
	public static Digest createDigest(String name) throws ParseException
	{
		try
		{
			name = name.substring(name.lastIndexOf('#') + 1);
			return new Digest(MessageDigest.getInstance(name.toUpperCase().replaceFirst("^SHA(\\d+)$", "SHA-$1")));
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	/**
	 * The size of the digest's hash in bits.
	 */
	public static int getDigestSize(Digest digest)
	{
		return digest.md.getDigestLength() * 8;
	}

	/**
	 * The hash the digest last ended with.
	 */
	public static byte[] getHash(Digest digest)
	{
		return digest.hash;
	}
}
