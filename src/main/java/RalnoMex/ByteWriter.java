package RalnoMex;

/**
 * A big-endian wire cursor (TLS records and the like): new ByteWriter() writes, new ByteWriter(data, offset,
 * length) reads that part of data. Integers are 32-bit (writeInt/readInt), lengths 16-bit
 * (writeUInt16/readUInt16); position() is the count of bytes read so far.
 */
class ByteWriter
{
	private ByteStore out;
	private byte[] data;
	private int start;
	private int end;
	private int pos;

	public ByteWriter()
	{
		out = new ByteStore();
	}

	public ByteWriter(byte[] data)
	{
		this(data, 0, data.length);
	}

	public ByteWriter(byte[] data, int offset, int length)
	{
		this.data = data;
		this.start = offset;
		this.end = offset + length;
		this.pos = offset;
	}

	public void writeByte(int value)
	{
		out.appendByte((byte) value);
	}

	public void writeUInt16(int value)
	{
		writeByte(value >> 8);
		writeByte(value);
	}

	public void writeInt(int value)
	{
		writeUInt16(value >>> 16);
		writeUInt16(value);
	}

	public void writeBytes(byte[] bytes)
	{
		out.appendRange(bytes, 0, bytes.length);
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}

	/**
	 * The count of bytes written.
	 */
	public int size()
	{
		return out.length();
	}

	public byte readByte()
	{
		need(1);
		return data[pos++];
	}

	public int readUInt16()
	{
		return ((readByte() & 0xFF) << 8) | (readByte() & 0xFF);
	}

	public int readInt()
	{
		return (readUInt16() << 16) | readUInt16();
	}

	public byte[] readBytes(int count)
	{
		need(count);
		byte[] result = ByteUtil.subArray(data, pos, count);
		pos += count;
		return result;
	}

	public int position()
	{
		return pos - start;
	}

	private void need(int count) throws ParseException
	{
		if (count < 0 || pos + count > end)
			throw new ParseException("Unexpected end of data.");
	}
}
