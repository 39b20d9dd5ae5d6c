package RalnoMex;

/**
 * The DER writer: builds an encoding from raw bytes and tagged elements (tag, length, content).
 */
class BinaryWriter
{
	private ByteStore out = new ByteStore();

	/**
	 * Appends bytes as they are.
	 */
	public void write(byte[] bytes)
	{
		out.appendRange(bytes, 0, bytes.length);
	}

	/**
	 * Appends an element: the tag, the content's length (short form below 128, else long form) and the
	 * content.
	 */
	public void writeFixed(byte[] content, int tag)
	{
		out.appendByte((byte) tag);
		int len = content.length;
		if (len < 0x80)
		{
			out.appendByte((byte) len);
		}
		else
		{
			int count = (len > 0xFFFFFF) ? 4 : (len > 0xFFFF) ? 3 : (len > 0xFF) ? 2 : 1;
			out.appendByte((byte) (0x80 | count));
			for (int i = count - 1; i >= 0; i--)
				out.appendByte((byte) (len >> (8 * i)));
		}
		write(content);
	}

	/**
	 * Closes an element: what was written so far becomes the content of an element with this tag.
	 */
	public void writeLength(int tag)
	{
		byte[] content = out.toByteArray();
		out.clear();
		writeFixed(content, tag);
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}
}
