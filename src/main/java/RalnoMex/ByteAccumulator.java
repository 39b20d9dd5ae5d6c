/*
 * Reads a field through an inner ByteSource and keeps a copy of every byte consumed, so writeTo
 * replays those exact bytes rather than asking the inner source to write again.
 */
package RalnoMex;

class ByteAccumulator extends EncodedField
{
	byte[] buffer = null;
	ByteSource inner = new ByteSource();

	@Override
	public void writeTo(BinaryWriter sink) throws ParseException
	{
		if (buffer != null)
		{
			sink.write(buffer);
		}
		else
			inner.writeTo(sink);
	}

	@Override
	public int readInto(byte[] data, int offset) throws ParseException
	{
		if (finished)
			return offset;
		int n = inner.readInto(data, offset);
		if (buffer == null)
		{
			buffer = ByteUtil.subArray(data, offset, n - offset);
		}
		else
		{
			// A later read appends to the kept bytes, e.g. 4 kept plus n - offset = 3 new gives a
			// 7-byte buffer.
			byte[] buffer2 = new byte[buffer.length + (n - offset)];
			ArrayUtils.copy(buffer, 0, buffer2, 0, buffer.length);
			ArrayUtils.copy(data, offset, buffer2, buffer.length, n - offset);
			buffer = buffer2;
		}
		finished = inner.finished;
		return n;
	}
}
