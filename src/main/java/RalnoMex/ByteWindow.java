/*
 * Keeps a growing byte buffer that is written at writePos, read at readPos and bounded by limit,
 * with LZ-style back-reference copies and fixed 16-byte block writes. setWindow must run first to
 * set the room, and a write that lacks room returns false without moving writePos.
 */
package RalnoMex;

public class ByteWindow
{
	public ByteWindow()
	{	
		windowStart = 0;
		writePos = 0;
	}
	private long windowStart;
	private long writePos;
	private long limit;
	ByteStore buffer = new ByteStore();
	private long readPos = 0;
	
	static int minMatch = 5;
	static int lookahead = 10;
	
	public void setWindow(long windowSize)
	{
		limit = writePos + windowSize;
	}
	
	public int available()
	{
		return (int)(writePos - readPos);
	}
	
	public int readInto(byte[] outdata, int start, int maxLen)
	{
		int endPos = (int)(readPos + maxLen);
		if (endPos > writePos)
			endPos = (int)writePos;

		byte[] vdata = buffer.copyRange((int)readPos, endPos);
		System.arraycopy(vdata, 0, outdata, start, vdata.length);
		readPos += vdata.length;
		return vdata.length;
	}
	
	public boolean tryWrite(byte[] indata, int start, int len )
	{
		int pos = (int)writePos;
		if (limit - pos < len)
			return false;
		
		writeAt(pos, indata, start, len);
		writePos = pos + len;
		return true;
	}
	
	private static void copyRange(byte[] srcdata, int srcstart, byte[] outdata, int outstart, int len)
	{
		for (int i = 0; i < len; i++ )
		{
			outdata[outstart + i] = srcdata[srcstart + i];
		}
	}
	
	private void writeAt(int pos, byte[] data, int start, int len)
	{
		for (int i = 0; i < len; i++)
		{
			byte b = data[start + i];
			int bufpos = pos + i;
			if (bufpos >= buffer.length() )
				buffer.appendByte(b);
			else
				buffer.getArray()[bufpos] = b;
		}
	}
	
	public boolean copyMatch(int distance, int len )
	{
		int pos = (int)writePos;
		long available = limit - pos;
		
		assert(pos >= windowStart);
		// The source must lie inside the written data: with windowStart 0 and pos 10, distance 10
		// reads from position 0, while distance 11 is refused.
		if ( distance <= 0 || pos - windowStart <= distance-1 )
			return false;
		
		if ((len > 16) || (distance < 8) || (available < 16))
		{
			byte[] data = buffer.getArray();
			int need =  pos + len - buffer.length();
			if (need > 0)
			{
				buffer.appendRange(new byte[need], 0, need);
				data = buffer.getArray();
			}
			

			// Both copies run forward one byte at a time, so when distance is below len the copy
			// reads bytes it just wrote and repeats the pattern; distance 1 and len 4 write the
			// previous byte four times.
			if (available >= len+lookahead)
				copyRange(data, pos - distance, data, pos, len);
			else if (available >= len)
				copyLoop(data, pos - distance, data, pos, len);
			else 
				return false;
		}
		else
		{
			// This path always writes 16 bytes in two 8-byte steps but advances by only len. A
			// distance of 8 or more keeps the first step's source before pos, and getArray is
			// called again because the first writeAt may have appended.
			byte[] tempB = new byte[8];
			copyEightBytes(buffer.getArray(), pos - distance, tempB, 0);
			writeAt(pos, tempB, 0, tempB.length);
			
			copyEightBytes(buffer.getArray(), pos - distance + 8, tempB, 0);
			writeAt(pos+8, tempB, 0, tempB.length);			
		}
		
		writePos = pos + len;
		return true;
	}
	
	static void copyLoop(byte[] srcBuffer, int srcIndex, byte[] destBuffer, int destIndex, int len)
	{
		assert(len > 0);
		do 
		{
		    destBuffer[destIndex++] = srcBuffer[srcIndex++];
			len--;
		} while (len > 0);
	}
	
	public boolean tryWriteBlock(byte[] indata, int start, int distance, int len)
	{
		int pos = (int)writePos;
		long available = limit - pos;
		
		// indata needs 16 readable bytes from start. Sixteen bytes are written but writePos
		// advances by len, so len 5 leaves 11 extra bytes past writePos for later writes to
		// overwrite.
		if ( len <= 16 && distance >= 16+minMatch && available >= 16)
		{
			byte[] tempB = new byte[8];
			copyEightBytes(indata, start, tempB, 0);
			writeAt(pos, tempB, 0, tempB.length);
			
			copyEightBytes(indata, start+8, tempB, 0);
			writeAt(pos+8, tempB, 0, tempB.length);
			
			writePos = pos + len;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	private static void copyEightBytes(byte[] srcData, int srcIndex, byte[] destData, int destIndex)
	{
	    System.arraycopy(srcData, srcIndex, destData, destIndex, 8);
	}
	
}
