package RalnoMex;

import java.io.OutputStream;

/**
 * A buffer that takes bytes.
 */
interface WritableBuffer {
  void write(byte[] buf, int start, int len);

  long getTotalWritten();

  /** Sets the size the buffer reports in place of the bytes written to it. */
  void setSize(long size);

  OutputStream getOutputStream();
}
