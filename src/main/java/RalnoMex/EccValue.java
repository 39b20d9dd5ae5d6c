package RalnoMex;

import java.security.PrivateKey;

/**
 * An elliptic-curve key of a curve (0 P-256, 1 P-384, 2 P-521, 3 Ed25519, 4 Ed448, 5 X25519, 6 X448): a
 * point as 04 || X || Y (bytes), or for the curves 3 to 6 the public value as it is sent (raw); a key made
 * by FipsUtil.generateKey also holds its private key.
 */
class EccValue
{
	public int curveId;
	public byte[] raw;
	public byte[] bytes;
	PrivateKey privateKey;

	public boolean isRaw()
	{
		return curveId >= 3;
	}

	/**
	 * The point, uncompressed (04 || X || Y) or compressed (02 or 03 by the parity of Y, then X).
	 */
	public byte[] encode(boolean compressed)
	{
		if (!compressed)
			return bytes.clone();
		int size = (bytes.length - 1) / 2;
		byte[] result = new byte[1 + size];
		result[0] = (byte) (2 + (bytes[bytes.length - 1] & 1));
		System.arraycopy(bytes, 1, result, 1, size);
		return result;
	}

	public void setBytes(byte[] value)
	{
		bytes = value;
	}

	/**
	 * Takes the curve and public value of other, and its private key too when withPrivate.
	 */
	public void copyFrom(EccValue other, boolean withPrivate)
	{
		curveId = other.curveId;
		raw = other.raw;
		bytes = other.bytes;
		privateKey = withPrivate ? other.privateKey : null;
	}

	/**
	 * The size of the public value in bits.
	 */
	public int bitLength()
	{
		byte[] value = isRaw() ? raw : bytes;
		return (value == null) ? 0 : value.length * 8;
	}
}
