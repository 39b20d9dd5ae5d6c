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
}
