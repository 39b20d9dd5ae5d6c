/*
 * Frames deflated output: writeHeader emits two fixed bytes, and writeTrailer emits the bytes of a
 * running checksum that each write(byte[], int, int) call updates.
 */
package RalnoMex;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibDeflaterStream extends DeflateOutputStream {
	private static byte[] ZLIB_HEADER = { (byte) 120, (byte) 156 };
	private Adler32Checksum checksum;

	public ZlibDeflaterStream(OutputStream out) {
		super(out);
		checksum = new Adler32Checksum();
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		super.write(data, offset, length);
		// The checksum covers the uncompressed input and is updated after the superclass has taken
		// the data.
		checksum.update(data, offset, length);
	}

	@Override
	protected void writeHeader() throws IOException {
		target.writeBytes(ZLIB_HEADER, 0, 2);
	}

	@Override
	protected void writeTrailer() throws IOException {
		byte[] trailer = checksum.getBytes();
		target.writeBytes(trailer, 0, trailer.length);
	}
}
