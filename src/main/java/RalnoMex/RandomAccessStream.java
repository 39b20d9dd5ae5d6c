package RalnoMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

/**
 * A seekable source of an archive: a file, bytes in memory, or the bytes of an input stream. A stream is
 * read whole into memory; when it supports mark and reset, closing this rewinds it so it can be read again.
 */
public class RandomAccessStream implements SeekableByteChannel {
	private SeekableByteChannel channel;
	private InputStream source = null;

	public RandomAccessStream(InputStream in) throws IOException {
		if (in.markSupported()) {
			in.mark(Integer.MAX_VALUE);
			source = in;
		}
		channel = new SeekableInMemoryByteChannel(in.readAllBytes());
	}

	public RandomAccessStream(byte[] data) {
		channel = new SeekableInMemoryByteChannel(data);
	}

	/**
	 * Opens a file; mode as for RandomAccessFile ("r" to read).
	 */
	public RandomAccessStream(String path, String mode) throws IOException {
		channel = new RandomAccessFile(path, mode).getChannel();
	}

	public void seek(long position) throws IOException {
		channel.position(position);
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		return channel.read(dst);
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		return channel.write(src);
	}

	@Override
	public long position() throws IOException {
		return channel.position();
	}

	@Override
	public SeekableByteChannel position(long newPosition) throws IOException {
		channel.position(newPosition);
		return this;
	}

	@Override
	public long size() throws IOException {
		return channel.size();
	}

	@Override
	public SeekableByteChannel truncate(long size) throws IOException {
		channel.truncate(size);
		return this;
	}

	@Override
	public boolean isOpen() {
		return channel.isOpen();
	}

	@Override
	public void close() throws IOException {
		if (channel.isOpen()) {
			channel.close();
			if (null != source) {
				source.reset();
			}
		}
	}
}
