package RalnoMex;

/**
 * A big-endian wire cursor (TLS records, SSH and SFTP packets): new ByteWriter() writes, new ByteWriter(data,
 * offset, length) reads that part of data, and rewind() reads what was written. Integers are 32-bit
 * (writeInt/readInt), lengths 16-bit (writeUInt16/readUInt16); an SSH string is a 32-bit length and the bytes
 * (writeBlock/readBytes(), writeString/readString); position() is the count of bytes read so far.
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

	public void writeLong(long value)
	{
		writeInt((int) (value >>> 32));
		writeInt((int) value);
	}

	public void writeBytes(byte[] bytes)
	{
		out.appendRange(bytes, 0, bytes.length);
	}

	/**
	 * Writes an SSH string: the length, then the bytes.
	 */
	public void writeBlock(byte[] bytes)
	{
		writeSlice(bytes, 0, bytes.length);
	}

	/**
	 * Writes length bytes of data from offset as an SSH string.
	 */
	public void writeSlice(byte[] data, int offset, int length)
	{
		writeInt(length);
		out.appendRange(data, offset, offset + length);
	}

	/**
	 * Writes the text as an SSH string in UTF-8.
	 */
	public void writeString(String text)
	{
		writeBlock(ByteUtil.toBytes(text));
	}

	/**
	 * Writes the text as an SSH string in the charset named (UTF-8 when none is named).
	 */
	public void writeString(String text, String charset)
	{
		writeBlock(StringUtils.isEmpty(charset) ? ByteUtil.toBytes(text) : text.getBytes(java.nio.charset.Charset.forName(charset)));
	}

	/**
	 * The byte written at index.
	 */
	public byte getByteAt(int index)
	{
		return out.byteAt(index);
	}

	/**
	 * Drops what was written or read: the writer starts again, empty.
	 */
	public void reset()
	{
		out = new ByteStore();
		data = null;
		start = 0;
		end = 0;
		pos = 0;
	}

	/**
	 * Goes back to the first byte: what was written is read from its start.
	 */
	public void rewind()
	{
		if (out != null)
		{
			data = out.getArray();
			start = 0;
			end = out.length();
		}
		pos = start;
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

	public long readLong()
	{
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	public boolean readBoolean()
	{
		return readByte() != 0;
	}

	/**
	 * Reads an SSH string's bytes.
	 */
	public byte[] readBytes()
	{
		return readBytes(readInt());
	}

	/**
	 * Reads an SSH string and drops it.
	 */
	public void readField()
	{
		int count = readInt();
		need(count);
		pos += count;
	}

	/**
	 * Reads an SSH string in UTF-8.
	 */
	public String readString()
	{
		return readString("UTF-8");
	}

	public String readString(String charset)
	{
		return new String(readBytes(), java.nio.charset.Charset.forName(charset));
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
		if (count < 0 || count > end - pos)
			throw new ParseException("Unexpected end of data.");
	}
}
