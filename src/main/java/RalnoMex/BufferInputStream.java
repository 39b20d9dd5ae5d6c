package RalnoMex;

import java.io.InputStream;

/**
 * An InputStream over a ReadableBuffer.
 */
class BufferInputStream extends InputStream {
  private ReadableBuffer buffer;

  public BufferInputStream(ReadableBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public int read() {
    byte[] one = new byte[1];
    return (buffer.read(one, 0, 1) > 0) ? one[0] & 0xFF : -1;
  }

  @Override
  public int read(byte[] buf, int start, int len) {
    if (len == 0) {
      return 0;
    }
    return buffer.read(buf, start, len);
  }
}
