package RalnoMex;

/**
 * One TLS extension of an AttributeBlock: its type and its data.
 */
class Attribute
{
	int type;
	byte[] data = BaseCryptoProcessor.EMPTY_BYTES;

	Attribute(int type)
	{
		this.type = type;
	}

	/**
	 * Sets the data to a 32-bit number (as early_data's max_early_data_size).
	 */
	public void setInt(int value)
	{
		ByteWriter writer = new ByteWriter();
		writer.writeInt(value);
		data = writer.toByteArray();
	}
}
