package RalnoMex;

/**
 * An OpenPGP signature subpacket (RFC 4880 5.2.3.1): a type, a critical bit and a body. A subpacket loaded
 * from a signature is parsed when one of its values is first asked for (ensureParsed); toBytes writes it
 * back. toString starts a dump of it in output, which a subpacket goes on with its values.
 */
abstract class AbstractPacket
{
	protected ByteBuffer output = new ByteBuffer();

	private int type;
	private boolean critical;
	private byte[] body = BaseCryptoProcessor.EMPTY_BYTES;
	private int position = 0;
	private boolean parsed = true;

	protected void init(int type, boolean critical)
	{
		this.type = type;
		this.critical = critical;
	}

	public int getType()
	{
		return type;
	}

	public boolean isCritical()
	{
		return critical;
	}

	/**
	 * Takes a body to parse (when a value is first asked for).
	 */
	public void load(byte[] body, boolean critical)
	{
		this.body = body;
		this.critical = critical;
		parsed = false;
	}

	protected void ensureParsed() throws ParseException
	{
		if (parsed)
			return;
		parsed = true;
		position = 0;
		parseBody();
	}

	protected abstract void writeBody(ByteBuffer buffer) throws ParseException;

	protected abstract void parseBody() throws ParseException;

	/**
	 * The subpacket as a signature holds it: its length (1, 2 or 5 octets), its type (with 0x80 when
	 * critical) and its body.
	 */
	public byte[] toBytes() throws ParseException
	{
		ensureParsed();
		ByteBuffer content = new ByteBuffer();
		writeBody(content);
		int length = content.length() + 1;
		ByteBuffer result = new ByteBuffer();
		if (length < 192)
		{
			writeValue(result, length, 1);
		}
		else if (length < 8384)
		{
			writeValue(result, ((length - 192) >> 8) + 192, 1);
			writeValue(result, (length - 192) & 0xff, 1);
		}
		else
		{
			writeValue(result, 0xff, 1);
			writeValue(result, length, 4);
		}
		writeValue(result, critical ? type | 0x80 : type, 1);
		result.append(content.toByteArray());
		return result.toByteArray();
	}

	/**
	 * Writes the value in count octets, most significant first.
	 */
	protected void writeValue(ByteBuffer buffer, int value, int count)
	{
		for (int i = count - 1; i >= 0; i--)
			buffer.append((byte) (value >>> (8 * i)));
	}

	protected void writeString(ByteBuffer buffer, String text)
	{
		buffer.append(text);
	}

	/**
	 * Reads a value of count octets, most significant first.
	 */
	protected int readValue(int count) throws ParseException
	{
		need(count);
		int value = ByteUtil.bytesToInt(body, position, count);
		position += count;
		return value;
	}

	/**
	 * Reads count octets into the buffer; -1 reads the rest of the body.
	 */
	protected void readBytes(ByteBuffer buffer, int count) throws ParseException
	{
		if (count == -1)
			count = body.length - position;
		need(count);
		buffer.append(ByteUtil.subArray(body, position, count));
		position += count;
	}

	@Override
	public String toString()
	{
		output.clear();
		output.append("Subpacket " + type + (critical ? " (critical)" : ""));
		return output.toText();
	}

	private void need(int count) throws ParseException
	{
		if (count < 0 || position + count > body.length)
			throw new ParseException(119, "Subpacket " + type + " is too short.");
	}
}
