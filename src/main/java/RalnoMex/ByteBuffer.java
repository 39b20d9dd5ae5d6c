package RalnoMex;

/**
 * A growable run of bytes that is also a text builder (the OpenPGP and XML records' buffer; not java.nio's):
 * texts and numbers are appended as UTF-8, and toText gives the bytes back as UTF-8 text.
 */
class ByteBuffer
{
	private ByteStore data = new ByteStore();

	public void append(byte b)
	{
		data.appendByte(b);
	}

	public void append(byte[] bytes)
	{
		data.append(bytes);
	}

	/**
	 * Appends the first count bytes.
	 */
	public void append(byte[] bytes, int count)
	{
		data.appendRange(bytes, 0, count);
	}

	public void append(String text)
	{
		data.append(ByteUtil.toBytes(text));
	}

	/**
	 * Appends the number in decimal digits.
	 */
	public void append(int value)
	{
		append(String.valueOf(value));
	}

	/**
	 * Puts the first count bytes in place of the buffer's.
	 */
	public void setBytes(byte[] bytes, int count)
	{
		data.clear();
		append(bytes, count);
	}

	/**
	 * Puts the text in place of the buffer's bytes.
	 */
	public void assign(String text)
	{
		data.clear();
		append(text);
	}

	public void clear()
	{
		data.clear();
	}

	public int length()
	{
		return data.length();
	}

	public byte[] toByteArray()
	{
		return data.toByteArray();
	}

	public String toText()
	{
		return ByteUtil.toText(data.toByteArray());
	}
}
