package RalnoMex;

import java.io.InputStream;

/**
 * A buffer that gives back the bytes written to it.
 */
interface ReadableBuffer {
  /** Reads up to len bytes into buf at start; returns how many, or -1 when none are left. */
  int read(byte[] buf, int start, int len) throws ParseException;

  long getSize();

  InputStream getInputStream();
}
