package RalnoMex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.tukaani.xz.LZMA2Options;

/**
 * The 7z reader of ArchiveWriter: commons-compress (SevenZFile, with org.tukaani:xz for LZMA and LZMA2)
 * reads the container, its coders and AES-256 encryption; this lists the entries, and extracts the selected
 * ones to disk and to the component's progress event. An entry's data is kept in a TempFileBuffer (in
 * memory, or in a temporary file under TempPath) until all of it has been read and its CRC checked, so a
 * wrong password or damaged data leaves no broken file behind.
 */
public class ArchiveIO {
	/** Error code: the archive is encrypted and the password is missing or wrong. */
	public static final int ERROR_PASSWORD = 111;
	/** Error code: the archive is not a 7z archive or its data is damaged. */
	public static final int ERROR_DATA = 112;

	private RandomAccessStream stream = null;
	private String password = "";
	private SevenZFile archive = null;
	private Vector headers = new Vector();

	/**
	 * Reads the archive's header from the stream and lists its entries.
	 */
	public void open(RandomAccessStream stream, String password) throws IOException {
		this.password = (null == password) ? "" : password;
		this.stream = stream;
		openArchive();
		headers.clear();
		SevenZArchiveEntry entry;
		while (null != (entry = nextEntry())) {
			headers.add(toHeader(entry));
		}
	}

	/**
	 * The stream to read the archive from again, for an extraction.
	 */
	public void setStream(RandomAccessStream stream) throws IOException {
		finish();
		this.stream = stream;
	}

	public int getEntryCount() {
		return headers.size();
	}

	public ArchiveEntryHeader getEntry(int index) {
		return (ArchiveEntryHeader) headers.get(index);
	}

	public void finish() throws IOException {
		if (null != archive) {
			archive.close();
			archive = null;
		}
	}

	/**
	 * Makes a selected entry that has no data: a folder, or an empty file, and raises its progress event.
	 */
	public void writeEmptyEntry(EntrySelection selection, int index) throws IOException {
		if (!selection.isSelected(index)) {
			return;
		}
		ArchiveWriter owner = selection.getOwner();
		ArchiveEntry entry = selection.getEntry(index);
		if (!owner.isWriteToProgressEvent()) {
			File target = selection.getTarget(index);
			if ((entry.getAttributes() & 0x10) == 0x10) {
				target.mkdirs();
			}
			else {
				save(target, new TempFileBuffer(null), entry.getModifiedTime());
			}
		}
		owner.writeEntry(index, null, 0, 0);
	}

	/**
	 * Extracts the selected entries that have data, in the archive's order.
	 */
	public void writeEntries(EntrySelection selection, String tempPath, RandomAccessStream stream) throws IOException, CancelException {
		this.stream = stream;
		if (null == archive) {
			openArchive();
		}
		ArchiveWriter owner = selection.getOwner();
		byte[] chunk = new byte[65536];
		int index = 0;
		for (SevenZArchiveEntry item : archive.getEntries()) {
			if (selection.isSelected(index) && item.hasStream() && item.getSize() > 0) {
				ArchiveEntry entry = selection.getEntry(index);
				TempFileBuffer data = new TempFileBuffer(tempPath);
				try {
					InputStream in = openEntry(entry, item);
					int n;
					while ((n = read(entry, in, chunk)) > 0) {
						if (owner.aborted) {
							throw new CancelException();
						}
						if (!owner.isWriteToProgressEvent()) {
							data.write(chunk, 0, n);
						}
						owner.processedBytes += n;
						owner.writeEntry(index, chunk, 0, n);
					}
					if (!owner.isWriteToProgressEvent()) {
						save(selection.getTarget(index), data, entry.getModifiedTime());
					}
				}
				finally {
					data.reset();
				}
			}
			index++;
		}
	}

	private void openArchive() throws IOException {
		SevenZFile.Builder builder = SevenZFile.builder().setSeekableByteChannel(stream);
		if (password.length() > 0) {
			builder.setPassword(password.toCharArray());
		}
		try {
			archive = builder.get();
		}
		catch (PasswordRequiredException e) {
			throw new ParseException(ERROR_PASSWORD, "The archive is encrypted: a password is required.");
		}
		catch (IOException e) {
			throw new ParseException(password.length() > 0 ? ERROR_PASSWORD : ERROR_DATA, "Cannot read the archive" + (password.length() > 0 ? " (wrong password?): " : ": ") + ParseException.describe(e));
		}
	}

	private SevenZArchiveEntry nextEntry() throws IOException {
		try {
			return archive.getNextEntry();
		}
		catch (IOException e) {
			throw new ParseException(ERROR_DATA, "Cannot read the archive: " + ParseException.describe(e));
		}
	}

	private InputStream openEntry(ArchiveEntry entry, SevenZArchiveEntry item) {
		try {
			return archive.getInputStream(item);
		}
		catch (IOException | RuntimeException e) {
			throw dataError(entry, e);
		}
	}

	private static int read(ArchiveEntry entry, InputStream in, byte[] chunk) {
		try {
			return in.read(chunk, 0, chunk.length);
		}
		catch (IOException | RuntimeException e) {
			throw dataError(entry, e);
		}
	}

	/**
	 * An error reading an entry's data as a coded error: a missing password, a wrong one (for an encrypted
	 * entry), or damaged data.
	 */
	private static ParseException dataError(ArchiveEntry entry, Exception e) {
		if (e instanceof ParseException) {
			return (ParseException) e;
		}
		if (e instanceof PasswordRequiredException) {
			return new ParseException(ERROR_PASSWORD, entry.getFileName() + " is encrypted: a password is required.");
		}
		if (entry.isEncrypted()) {
			return new ParseException(ERROR_PASSWORD, "Data error in encrypted file " + entry.getFileName() + ". Wrong password? (" + ParseException.describe(e) + ")");
		}
		return new ParseException(ERROR_DATA, "Data error in " + entry.getFileName() + ": " + ParseException.describe(e));
	}

	private static void save(File target, TempFileBuffer data, long modifiedTime) throws IOException {
		if (null != target.getParentFile()) {
			target.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(target)) {
			InputStream in = data.getInputStream();
			in.transferTo(out);
		}
		if (modifiedTime != 0) {
			target.setLastModified(modifiedTime);
		}
	}

	private static ArchiveEntryHeader toHeader(SevenZArchiveEntry entry) {
		ArchiveEntryHeader header = new ArchiveEntryHeader();
		header.path = entry.getName();
		header.size = entry.getSize();
		header.modifiedTime = entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : 0;
		header.checksum = entry.getHasCrc() ? entry.getCrcValue() : 0;
		header.attributes = (entry.getHasWindowsAttributes() ? entry.getWindowsAttributes() : 0) | (entry.isDirectory() ? 0x10 : 0);
		header.compressionLevel = 0;
		if (entry.hasStream()) {
			for (SevenZMethodConfiguration method : entry.getContentMethods()) {
				if (method.getMethod() == SevenZMethod.AES256SHA256) {
					header.flags |= ArchiveEntry.ENCRYPTED;
				}
				else if (method.getMethod() == SevenZMethod.LZMA || method.getMethod() == SevenZMethod.LZMA2) {
					header.compressionLevel = levelOf(method.getOptions());
				}
			}
		}
		return header;
	}

	/**
	 * The highest xz preset level (at least 1) whose dictionary is no larger than the coder's.
	 */
	private static int levelOf(Object options) {
		int dictSize = (options instanceof LZMA2Options) ? ((LZMA2Options) options).getDictSize() : (options instanceof Number) ? ((Number) options).intValue() : LZMA2Options.DICT_SIZE_DEFAULT;
		int level = 1;
		try {
			for (int preset = 2; preset <= 9; preset++) {
				if (new LZMA2Options(preset).getDictSize() <= dictSize) {
					level = preset;
				}
			}
		}
		catch (IOException e) {
			throw new ParseException(e);
		}
		return level;
	}
}
