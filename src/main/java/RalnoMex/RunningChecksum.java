package RalnoMex;

import java.util.zip.CRC32;

/**
 * The CRC-32 of the bytes passed through a buffer, kept up to date as they are written.
 */
class RunningChecksum extends CRC32 {
  void updateBytes(byte[] buf, int start, int len) {
    update(buf, start, len);
  }

  void updateByte(int ch) {
    update(ch);
  }
}
