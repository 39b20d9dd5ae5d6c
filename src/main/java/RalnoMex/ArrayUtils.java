package RalnoMex;

/**
 * Copies between byte arrays.
 */
class ArrayUtils
{
	static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length)
	{
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	/**
	 * Copies all of src to the start of dst.
	 */
	static void copy(byte[] src, byte[] dst)
	{
		System.arraycopy(src, 0, dst, 0, src.length);
	}
}
