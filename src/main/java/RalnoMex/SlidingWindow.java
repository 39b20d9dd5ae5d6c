/*
 * Circular byte window for decompression. Bytes enter at writePos through putByte, readFrom or
 * copyMatch, and drainTo hands out the span between readPos and writePos. setLimit caps how far
 * writes may go before the caller must drain; a match longer than the room left is split, and its
 * remainder stays pending until flushPending runs after a drain. filled records how much of the
 * window holds valid data, which bounds the distances a match may use.
 */
package RalnoMex;

import java.io.DataInputStream;
import java.io.IOException;

public final class SlidingWindow
{
  private final byte[] window;
  
  private int readPos = 0;
  private int writePos = 0;
  private int filled = 0;
  private int limit = 0;
  
  private int pendingLength = 0;
  private int pendingDistance = 0;
  
  /**
   * @param size  Window size
   * @param dict  Preset dictionary or <code>null</code>
   *              if the stream doesn't have a preset dictionary.
   */
  public SlidingWindow(int size, byte[] dict)
  {
    window = new byte[size];
    
    if (dict != null)
    {
      // Only the last size bytes of a longer dictionary are kept; with a 10-byte dictionary and
      // size 4, bytes 6 to 9 are copied. readPos equal to writePos means dictionary bytes are
      // never drained as output.
      writePos = Math.min(dict.length, size);
      filled = writePos;
      readPos = writePos;
      System.arraycopy(dict, dict.length - writePos,
                       window, 0, writePos);
    }
  }
  
  public void reset()
  {
    readPos = 0;
    writePos = 0;
    filled = 0;
    limit = 0;
    // Zeroing the last slot makes getByte(0) on a fresh window read 0, since distance 0 at
    // writePos 0 wraps to the last index.
    window[window.length - 1] = 0x00;
  }
  
  public void setLimit(int len)
  {
    // The limit never passes the window end; with size 8, writePos 6 and len 5, the limit is 8,
    // not 11.
    if (window.length - writePos <= len)
      limit = window.length;
    else
      limit = writePos + len;
  }
  
  public boolean hasRemaining()
  {
    return writePos < limit;
  }
  
  public boolean hasPending()
  {
    return pendingLength > 0;
  }
  
  public int getWritePos()
  {
    return writePos;
  }
  
  public int getByte(int dist)
  {
    // Distance 0 is the most recently written byte, and distances at or beyond writePos wrap to
    // the end of the array.
    int pos = writePos - dist - 1;
    if (dist >= writePos)
      pos += window.length;
    
    return window[pos] & 0xFF;
  }
  
  public void putByte(byte b)
  {
    window[writePos++] = b;
    
    if (filled < writePos)
      filled = writePos;
  }
  
  public void copyMatch(int dist, int length) throws IOException
  {
    // A distance must point inside data already written, either from this stream or from the
    // dictionary.
    if (dist < 0 || dist >= filled)
      throw new CompressedDataException();
    
    // Copies up to the limit; the rest is kept pending for flushPending().
    int copyStart = writePos - dist - 1;
    if (dist >= writePos)
      copyStart += window.length;
    
    // Copies only up to the limit now and records the rest with the same distance, so that
    // flushPending can continue the match.
    int left = Math.min(limit - writePos, length);
    pendingLength = length - left;
    this.pendingDistance = dist;
    
    do
    {
      // Byte-by-byte copying lets a match overlap its own output; distance 0 with length 4 repeats
      // one byte four times.
      window[writePos++] = window[copyStart++];
      if (copyStart == window.length)
        copyStart = 0;
    } while (--left > 0);
    
    if (filled < writePos)
      filled = writePos;
  }
  
  public void flushPending() throws IOException
  {
    if (pendingLength > 0)
      copyMatch(pendingDistance, pendingLength);
  }
  
  public void readFrom(DataInputStream in, int len) throws IOException
  {
    // Reads no further than the window end, so a longer len is cut short and the caller must drain
    // and call again.
    int readSize = Math.min(window.length - writePos, len);
    in.readFully(window, writePos, readSize);
    writePos += readSize;
    
    if (filled < writePos)
      filled = writePos;
  }
  
  public int drainTo(byte[] out, int outOff)
  {
    int size = writePos - readPos;
    
    // Size is computed before the wrap, so a full window drains up to its end, after which readPos
    // and writePos both restart at 0.
    if (writePos == window.length)
      writePos = 0;
    System.arraycopy(window, readPos, out, outOff, size);
    readPos = writePos;
    return size;
  }
}
