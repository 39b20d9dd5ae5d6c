package RalnoMex;

/**
 * An element of a tag-length-value (DER-style) encoding: its tag, its
 * content octets (value) and whether it has been read whole (finished). readInto takes its bytes as they
 * come, in one piece or several; writeTo writes it out.
 */
abstract class EncodedField
{
	/** The element's tag; 0 takes any tag when reading. */
	protected int tag = 0;
	protected byte[] value = null;
	protected boolean finished = false;
	private ByteStore raw = new ByteStore();
	private int headerLength = -1;
	private int contentLength = -1;

	public abstract void writeTo(BinaryWriter out) throws ParseException;

	/**
	 * Reads the element's bytes from data at offset, up to the element's end or the data's; returns the
	 * offset after what it took. finished tells whether the element is whole.
	 */
	public int readInto(byte[] data, int offset) throws ParseException
	{
		int pos = offset;
		while (!finished && pos < data.length)
		{
			if (contentLength < 0)
			{
				raw.appendByte(data[pos++]);
				readHeader();
			}
			else
			{
				int n = Math.min(data.length - pos, headerLength + contentLength - raw.length());
				raw.appendRange(data, pos, pos + n);
				pos += n;
			}
			if (contentLength >= 0 && raw.length() == headerLength + contentLength)
			{
				value = raw.copyRange(headerLength, raw.length());
				finished = true;
			}
		}
		return pos;
	}

	private void readHeader() throws ParseException
	{
		int found = raw.byteAt(0) & 0xFF;
		if (raw.length() == 1)
		{
			if (tag != 0 && found != tag)
				throw new ParseException("Expected tag " + tag + ", found " + found + ".");
			tag = found;
			return;
		}
		int first = raw.byteAt(1) & 0xFF;
		if (first < 0x80)
		{
			headerLength = 2;
			contentLength = first;
			return;
		}
		int count = first & 0x7F;
		if (count == 0 || count > 4)
			throw new ParseException("Unsupported length of " + count + " bytes.");
		if (raw.length() == 2 + count)
		{
			int len = 0;
			for (int i = 0; i < count; i++)
				len = (len << 8) | (raw.byteAt(2 + i) & 0xFF);
			headerLength = 2 + count;
			contentLength = len;
		}
	}
}
