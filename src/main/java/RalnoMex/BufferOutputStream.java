package RalnoMex;

import java.io.OutputStream;

/**
 * An OutputStream into a WritableBuffer.
 */
class BufferOutputStream extends OutputStream {
  private WritableBuffer buffer;

  public BufferOutputStream(WritableBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public void write(int b) {
    buffer.write(new byte[] { (byte) b }, 0, 1);
  }

  @Override
  public void write(byte[] buf, int start, int len) {
    buffer.write(buf, start, len);
  }
}
