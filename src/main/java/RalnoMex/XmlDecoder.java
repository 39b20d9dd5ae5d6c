package RalnoMex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of XML bytes: UTF-16 when they start with its byte order mark, else the encoding the XML
 * declaration names, else UTF-8.
 */
class XmlDecoder
{
	private static final Pattern DECLARATION = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._-]+)[\"']");

	public String decode(byte[] data) throws ParseException
	{
		if (data.length >= 2 && ((data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF || (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE))
			return new String(data, StandardCharsets.UTF_16);
		Matcher declaration = DECLARATION.matcher(new String(data, 0, Math.min(data.length, 200), StandardCharsets.ISO_8859_1));
		if (!declaration.find())
			return TextDecoder.decode(data);
		try
		{
			return new String(data, Charset.forName(declaration.group(1)));
		}
		catch (IllegalArgumentException e)
		{
			throw new ParseException("Unsupported encoding: " + declaration.group(1));
		}
	}
}
