package RalnoMex;

import java.util.Hashtable;

/**
 * One part of a document: its MIME headers (names in lower case; none for a plain document), its bytes and
 * the text they were read as.
 */
class XmlPart
{
	private Hashtable headers;
	private byte[] data;
	private String text = "";

	public XmlPart(Hashtable headers, byte[] data)
	{
		this.headers = headers;
		this.data = data;
	}

	public String getHeader(String name)
	{
		String value = (String) headers.get(name.toLowerCase());
		return (value == null) ? "" : value;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
