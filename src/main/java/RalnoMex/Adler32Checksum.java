package RalnoMex;

import java.util.zip.Adler32;

/**
 * The Adler-32 checksum of a zlib stream's uncompressed data.
 */
public class Adler32Checksum {
	private Adler32 adler = new Adler32();

	public void update(byte[] data, int offset, int length) {
		adler.update(data, offset, length);
	}

	/**
	 * The checksum as the 4 bytes of a zlib trailer (big-endian).
	 */
	public byte[] getBytes() {
		long value = adler.getValue();
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
