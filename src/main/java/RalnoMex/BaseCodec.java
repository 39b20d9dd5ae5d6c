package RalnoMex;

/**
 * An element whose content is elements (a DER SEQUENCE): read whole like any element, then its content is
 * parsed into the subclass's parts (decode), which must end where the content ends (readTail). The subclass
 * writes it from its parts.
 */
abstract class BaseCodec extends EncodedField
{
	@Override
	public int readInto(byte[] data, int offset) throws ParseException
	{
		boolean whole = finished;
		int pos = super.readInto(data, offset);
		if (!whole && finished)
		{
			finished = false;
			decode(value, 0);
			if (!finished)
				throw new ParseException("The content of the element ends inside one of its parts.");
		}
		return pos;
	}

	/**
	 * Reads the parts from the content at pos; returns the offset after them (that of readTail).
	 */
	protected abstract int decode(byte[] data, int pos);

	/**
	 * The end of the content: nothing may follow the last part.
	 */
	protected int readTail(byte[] data, int pos)
	{
		if (pos < data.length)
			throw new ParseException("Unexpected data after the last part of the element.");
		finished = true;
		return pos;
	}

	/**
	 * The byte at pos, left to be read.
	 */
	protected int readByte(byte[] data, int pos)
	{
		return data[pos] & 0xFF;
	}
}
