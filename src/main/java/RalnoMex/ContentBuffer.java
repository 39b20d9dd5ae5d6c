package RalnoMex;

import java.io.ByteArrayOutputStream;

/**
 * The bytes of a reply, kept in memory.
 */
public class ContentBuffer extends ByteArrayOutputStream
{
	public byte[] getData()
	{
		return toByteArray();
	}
}
