package RalnoMex;

/**
 * Binary data that may be given as base64 text (setText, then decode).
 */
class BinaryData
{
	private String text = "";
	private byte[] bytes = BaseCryptoProcessor.EMPTY_BYTES;

	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Takes the bytes the base64 text gives.
	 */
	public void decode() throws ParseException
	{
		try
		{
			bytes = ByteUtil.decodeBase64(text);
		}
		catch (IllegalArgumentException e)
		{
			throw new ParseException("Invalid base64 data: " + ParseException.describe(e));
		}
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}
}
