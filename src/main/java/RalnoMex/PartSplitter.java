package RalnoMex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Splits a document into its parts: a MIME multipart body (the first line "--boundary"; as a SOAP message
 * with attachments is) gives one XmlPart for each part, with its headers; any other text is one part.
 */
class PartSplitter
{
	public static void split(Vector parts, String text)
	{
		String body = text.trim();
		if (!body.startsWith("--"))
		{
			parts.add(new XmlPart(new Hashtable(), ByteUtil.toBytes(text)));
			return;
		}
		int end = body.indexOf('\n');
		String delimiter = body.substring(0, (end < 0) ? body.length() : end).trim();
		String[] pieces = body.split("\r?\n?" + java.util.regex.Pattern.quote(delimiter));
		for (int i = 1; i < pieces.length; i++)
		{
			String piece = pieces[i];
			if (piece.startsWith("--"))
				break;
			piece = piece.replaceFirst("^\r?\n", "");
			Hashtable headers = new Hashtable();
			java.util.regex.Matcher blank = java.util.regex.Pattern.compile("\r?\n\r?\n").matcher(piece);
			boolean found = blank.find();
			String head = found ? piece.substring(0, blank.start()) : "";
			String content = found ? piece.substring(blank.end()) : piece;
			String[] lines = head.split("\r?\n");
			for (int j = 0; j < lines.length; j++)
			{
				int colon = lines[j].indexOf(':');
				if (colon > 0)
					headers.put(lines[j].substring(0, colon).trim().toLowerCase(), lines[j].substring(colon + 1).trim());
			}
			parts.add(new XmlPart(headers, ByteUtil.toBytes(content)));
		}
	}
}
