package RalnoMex;

/**
 * Helpers for byte arrays.
 */
public class ByteUtil
{
	/**
	 * A copy of length bytes of data from offset.
	 */
	public static byte[] subArray(byte[] data, int offset, int length)
	{
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/**
	 * The parts of a text between any of the delimiter characters, trimmed when asked; empty parts are
	 * left out unless keepEmpty.
	 */
	public static String[] split(String text, String delimiters, boolean trim, boolean keepEmpty)
	{
		java.util.Vector<String> parts = new java.util.Vector<String>();
		int start = 0;
		for (int i = 0; i <= text.length(); i++)
		{
			if (i < text.length() && delimiters.indexOf(text.charAt(i)) < 0)
				continue;
			String part = trim ? text.substring(start, i).trim() : text.substring(start, i);
			if (keepEmpty || part.length() > 0)
				parts.addElement(part);
			start = i + 1;
		}
		return parts.toArray(new String[parts.size()]);
	}

	public static boolean areEqual(byte[] a, byte[] b)
	{
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * The bytes as hexadecimal digits (upper case), two for each byte.
	 */
	public static String toHex(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++)
		{
			sb.append("0123456789ABCDEF".charAt((data[i] >> 4) & 0xf)).append("0123456789ABCDEF".charAt(data[i] & 0xf));
		}
		return sb.toString();
	}

	/**
	 * The int as 4 bytes, most significant first.
	 */
	public static byte[] intToBytes(int value)
	{
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * The int that length bytes of data from offset make, most significant first.
	 */
	public static int bytesToInt(byte[] data, int offset, int length)
	{
		int value = 0;
		for (int i = 0; i < length; i++)
		{
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	public static byte[] concat(byte[] a, byte[] b)
	{
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * The text of UTF-8 bytes.
	 */
	public static String toText(byte[] data)
	{
		return new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * The data in base64, on one line.
	 */
	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * The data in base64 as bytes; lines of 76 characters (CRLF between them) when lines is true.
	 */
	public static byte[] encodeBase64(byte[] data, boolean lines)
	{
		return (lines ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(data);
	}

	/**
	 * The bytes of a base64 text; line breaks and other characters outside the alphabet are passed over.
	 */
	public static byte[] decodeBase64(String text)
	{
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/**
	 * A new id of 32 hexadecimal digits (a random UUID's).
	 */
	public static String newId()
	{
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The UTF-8 bytes of a text.
	 */
	public static byte[] toBytes(String text)
	{
		return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * The time now, in seconds since 1970.
	 */
	public static long currentTime()
	{
		return System.currentTimeMillis() / 1000;
	}
}
