package RalnoMex;

import java.security.MessageDigest;

/**
 * A hash on the JDK's MessageDigest, with the block calls of a .NET HashAlgorithm: transformBlock adds data
 * (and copies it to out), transformFinalBlock adds the last data and ends the hash (CryptoFactory.getHash
 * gives it).
 */
class Digest
{
	MessageDigest md;
	byte[] hash;

	Digest(MessageDigest md)
	{
		this.md = md;
	}

	public void reset()
	{
		md.reset();
	}

	public void update(byte[] data)
	{
		md.update(data);
	}

	public void update(byte[] data, int offset, int length)
	{
		md.update(data, offset, length);
	}

	/**
	 * Ends the hash and gives it; the digest starts again.
	 */
	public byte[] digest()
	{
		hash = md.digest();
		return hash;
	}

	/**
	 * The hash of data alone.
	 */
	public byte[] computeHash(byte[] data)
	{
		md.reset();
		md.update(data);
		return digest();
	}

	public int transformBlock(byte[] in, int offset, int length, byte[] out, int outOffset)
	{
		md.update(in, offset, length);
		if (out != null)
			System.arraycopy(in, offset, out, outOffset, length);
		return length;
	}

	public byte[] transformFinalBlock(byte[] in, int offset, int length)
	{
		md.update(in, offset, length);
		digest();
		return ByteUtil.subArray(in, offset, length);
	}
}
