package RalnoMex;

import java.nio.charset.StandardCharsets;

/**
 * Text from bytes.
 */
public class TextDecoder {
  /**
   * The text of UTF-8 bytes; a byte order mark at the start is left out.
   */
  public static String decode(byte[] data) {
    int start = data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF ? 3 : 0;
    return new String(data, start, data.length - start, StandardCharsets.UTF_8);
  }

  /**
   * Puts the bytes of a base64 text into out (in place of what it held).
   */
  public void decode(String text, ByteBuffer out) {
    byte[] data = ByteUtil.decodeBase64(text);
    out.setBytes(data, data.length);
  }
}
