package RalnoMex;

/**
 * An element of any tag, read whole and written out again as it was.
 */
class ByteSource extends EncodedField
{
	@Override
	public void writeTo(BinaryWriter sink) throws ParseException
	{
		sink.writeFixed(value, tag);
	}
}
