package RalnoMex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * An output stream that deflates what is written to it (raw deflate, RFC 1951, through java.util.zip) into
 * another stream. Subclasses wrap the deflate data in a format's header and trailer (writeHeader, before
 * the first byte; writeTrailer, after the last on close).
 */
public class DeflateOutputStream extends OutputStream {
	/** Where the header, the deflate data and the trailer go. */
	protected ArchiveComponent target;
	private OutputStream out;
	private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private byte[] chunk = new byte[8192];
	private boolean started = false;
	private boolean closed = false;

	public DeflateOutputStream(OutputStream out) {
		this.out = out;
		this.target = out::write;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		start();
		deflater.setInput(data, offset, length);
		while (!deflater.needsInput()) {
			drain();
		}
	}

	/**
	 * Writes the rest of the deflate data and the trailer, and closes the stream under it.
	 */
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		start();
		deflater.finish();
		while (!deflater.finished()) {
			drain();
		}
		deflater.end();
		writeTrailer();
		out.close();
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	/** Raw deflate has no header. */
	protected void writeHeader() throws IOException {
	}

	/** Raw deflate has no trailer. */
	protected void writeTrailer() throws IOException {
	}

	private void start() throws IOException {
		if (!started) {
			started = true;
			writeHeader();
		}
	}

	private void drain() throws IOException {
		int n = deflater.deflate(chunk);
		if (n > 0) {
			target.writeBytes(chunk, 0, n);
		}
	}
}
