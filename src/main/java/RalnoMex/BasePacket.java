package RalnoMex;

/**
 * An OpenPGP packet (RFC 4880 4.2): its bytes as it is sent, header and body. getBody gives the body
 * (as a user id packet's, the id in UTF-8).
 */
class BasePacket
{
	private byte[] data = BaseCryptoProcessor.EMPTY_BYTES;

	/**
	 * Takes the first length bytes of data as the packet.
	 */
	public void load(byte[] data, int length)
	{
		this.data = ByteUtil.subArray(data, 0, length);
	}

	public byte[] getBytes()
	{
		return data;
	}

	public int getLength()
	{
		return data.length;
	}

	/**
	 * The packet's tag (13 a user id, 6 a public key, 2 a signature, ...).
	 */
	public int getTag() throws ParseException
	{
		if (data.length == 0 || (data[0] & 0x80) == 0)
			throw new ParseException(119, "Not an OpenPGP packet.");
		return ((data[0] & 0x40) != 0) ? data[0] & 0x3f : (data[0] >> 2) & 0x0f;
	}

	/**
	 * The packet's body: the bytes after the tag and the length (old or new format, one length).
	 */
	public byte[] getBody() throws ParseException
	{
		getTag();
		int start;
		int length;
		if ((data[0] & 0x40) != 0)
		{
			int first = data[1] & 0xff;
			if (first < 192)
			{
				start = 2;
				length = first;
			}
			else if (first < 224)
			{
				start = 3;
				length = ((first - 192) << 8) + (data[2] & 0xff) + 192;
			}
			else if (first == 255)
			{
				start = 6;
				length = ByteUtil.bytesToInt(data, 2, 4);
			}
			else
			{
				throw new ParseException(119, "Partial body lengths are not supported.");
			}
		}
		else
		{
			int lengthType = data[0] & 3;
			int count = (lengthType == 3) ? 0 : 1 << lengthType;
			start = 1 + count;
			length = (count == 0) ? data.length - 1 : ByteUtil.bytesToInt(data, 1, count);
		}
		if (start + length > data.length)
			throw new ParseException(119, "The packet is too short.");
		return ByteUtil.subArray(data, start, length);
	}

	/**
	 * The packet as BouncyCastle reads it.
	 */
	protected org.bouncycastle.bcpg.BCPGInputStream open()
	{
		return new org.bouncycastle.bcpg.BCPGInputStream(new java.io.ByteArrayInputStream(data));
	}
}
