/*
 * Writes selected entries of an existing archive through an ArchiveIO reader and reports data
 * through fireData. initialize opens the archive stream, loads the entry headers into the
 * inherited entries list and finishes. addAll and addMatching both run saveEntries, which
 * initializes when state is not 1, reopens the archive, selects entries, writes zero-size ones as
 * empty entries and then writes the rest. The stream and the reader are shared state: openStream
 * caches the stream, closeStream drops both, and finishArchive closes the stream before finishing
 * the reader.
 */
package RalnoMex;

import java.io.IOException;
import java.util.Vector;

public class ArchiveWriter extends ArchiveBase implements ArchiveComponent {
	private boolean				filterEnabled			= true;
	private boolean				headerCompression		= true;
	private boolean				headerEncryption		= false;

	private String				tempPath				= "";
	private byte[]				archiveBytes			= null;
	private int					compressionLevel		= 0;
	private RandomAccessStream	archiveStream			= null;
	private ArchiveIO			reader;
	private boolean				inheritPermissions		= false;
	private String				password				= "";
	private boolean				beginFileOnUpdate		= true;

	@Override
	public void writeBytes(byte[] data, int offset, int length) {
		// Non-null data is copied into a new array of exactly length bytes starting at offset, so
		// later changes to the caller's array do not reach listeners. A length of zero or less
		// sends emptyBytes instead, and null data passes through as null.
		if (null != data) {
			if (length > 0) {
				byte[] bytes = new byte[length];
				System.arraycopy(data, offset, bytes, 0, length);
				data = bytes;
			}
			else {
				data = emptyBytes;
			}
		}

		this.fireData(data, length, archiveFile, processedBytes);
	}

	public void writeEntry(int entry, byte[] data, int offset, int length) {
		if (null != data && length > 0) {
			byte[] bytes = new byte[length];
			System.arraycopy(data, offset, bytes, 0, length);
			data = bytes;
		}

		// An entry index outside 0..entries.size()-1 fires the data with an empty file name.
		String fileName = "";

		if (entry >= 0 && entry < entries.size()) {
			fileName = ((ArchiveEntry) entries.get(entry)).getFileName();
		}

		this.fireData(data, length, fileName, processedBytes);
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String value) throws ParseException {
		this.password = (null == value) ? "" : value;
	}

	public void setCompressionLevel(int value) {
		this.compressionLevel = value;
	}

	@Override
	public void setVersion(int value) throws ParseException {
		this.version = value;
	}

	@Override
	public Vector getEntries() {
		return this.entries;
	}

	@Override
	protected void addEntry() {
		this.entries.add(new ArchiveEntry());
	}

	@Override
	public void setFileName(String fileName) throws ParseException {
		super.setFileName(fileName);
		// Clearing archiveBytes makes openStream use the new file name unless an input stream is
		// set.
		this.archiveBytes = null;
	}

	@Override
	protected String getOrSetProperty(PropertyAccessor value) throws ParseException {
		// Each recognized name returns its current value as a string on a get, or applies the new
		// value on a set, and a set returns an empty string. Unrecognized names go to the base
		// class.
		if (value.hasName("EnableFilter")) {
			if (value.isGet()) {
				return this.isFilterEnabled() + "";
			}
			else {
				this.setFilterEnabled(value.getBoolean());
			}
		}
		else if (value.hasName("writetoprogressevent")) {
			if (value.isGet()) {
				return super.isWriteToProgressEvent() + "";
			}
			else {
				super.setWriteToProgressEvent(value.getBoolean());
			}
		}
		else if (value.hasName("EnableHeaderCompression")) {
			if (value.isGet()) {
				return this.isHeaderCompression() + "";
			}
			else {
				this.setHeaderCompression(value.getBoolean());
			}
		}
		else if (value.hasName("EnableHeaderEncryption")) {
			if (value.isGet()) {
				return this.isHeaderEncryption() + "";
			}
			else {
				this.setHeaderEncryption(value.getBoolean());
			}
		}
		else if (value.hasName("TempPath")) {
			if (value.isGet()) {
				return this.getTempPath() + "";
			}
			else {
				this.setTempPath(value.getString());
			}
		}
		else if (value.hasName("Files.CompressionLevel")) {
			if (value.isGet() && value.getIndex() < entries.size()) {
				return ((ArchiveEntry) entries.get(value.getIndex())).getCompressionLevel() + "";
			}
			else {
				((ArchiveEntry) entries.get(value.getIndex())).setCompressionLevel(value.getInt());
			}
		}
		else if (value.hasName("InheritPermissions")) {
			if (value.isGet()) {
				return this.inheritPermissions + "";
			}
			else {
				this.inheritPermissions = value.getBoolean();
			}
		}
		else if (value.hasName("IsEncrypted")) {
			// IsEncrypted is read-only: a set changes nothing and returns an empty string.
			if (value.isGet()) {
				return this.hasEncryptedEntries() + "";
			}
		}
		else if (value.hasName("BeginFileOnUpdate")) {
			if (value.isGet()) {
				return this.beginFileOnUpdate + "";
			}
			else {
				this.beginFileOnUpdate = value.getBoolean();
			}
		}
		else {
			return super.getOrSetProperty(value);
		}

		return "";
	}

	@Override
	protected void resetIndex(int index) throws ParseException {
	}

	private boolean hasEncryptedEntries() {
		for (int i = 0; i < entries.size(); i++) {
			if (((ArchiveEntry) entries.get(i)).isEncrypted()) {
				return true;
			}
		}

		return false;
	}

	public ArchiveWriter(Object eventHandler, Object owner) {
		super(owner);

		// An eventHandler of any other type is ignored, which leaves the inherited handler as the
		// base constructor set it.
		if (eventHandler instanceof EventHandler) {
			super.eventHandler = (EventHandler) eventHandler;
		}
	}

	@Override
	public void addAll() throws ParseException {
		this.saveEntries(false, null);
	}

	@Override
	public void addMatching(String matching) throws ParseException {
		this.saveEntries(true, matching);
	}

	@Override
	public void initialize() throws ParseException {
		if (this.isBusy()) {
			super.fail(125, "Component is busy.");
		}

		super.state = 1;

		try {
			// An existing reader is dropped together with its stream, so the new ArchiveIO reads a
			// freshly opened stream from position zero.
			if (null != this.reader) {
				this.closeStream();
			}

			this.reader = new ArchiveIO();
			this.reader.open(this.openStream(), this.getPassword());

			// Entries are loaded before finishArchive closes the stream. The headers stay in
			// entries after the stream is gone.
			this.loadEntries(this.reader);

			this.finishArchive();
		}
		catch (Exception e) {
			super.entries.clear();
			super.clearState();
			super.handleError(e);
		}
	}

	@Override
	protected void openArchive() throws IOException, ParseException {
		// Without a reader, any leftover stream is closed so that openStream builds a fresh one.
		// With a reader, the reader is handed the cached or newly opened stream.
		if (null == this.reader) {
			if (null != this.archiveStream) {
				this.archiveStream.close();
				this.archiveStream = null;
			}

			this.reader = new ArchiveIO();
			this.reader.open(this.openStream(), this.getPassword());
		}
		else {
			this.reader.setStream(this.openStream());
		}
	}

	@Override
	protected void finishArchive() throws IOException {
		if (null != this.archiveStream) {
			// Needs a non-null reader, because the reader is finished unconditionally after the
			// stream is rewound and closed.
			this.archiveStream.seek(0L);
			this.archiveStream.close();
			this.archiveStream = null;
		}

		this.reader.finish();
	}

	@Override
	protected void abortArchive() throws IOException {
		if (null != this.reader) {
			this.closeStream();
		}
	}

	@Override
	public void reset() throws ParseException {
		super.reset();
		this.setPassword("");
	}

	public RandomAccessStream openStream() throws ParseException {
		// Sources are tried in order: the inherited input stream, then a non-empty archiveBytes
		// array, then the archiveFile path opened read-only. An empty path fails with code 119.
		// The stream stays cached until it is closed, a new stream starts at position zero, and an
		// IOException is rethrown as ParseException.
		if (null != this.archiveStream) {
			return this.archiveStream;
		}

		try {
			if (null != super.archiveInput) {
				this.archiveStream = new RandomAccessStream(super.archiveInput);
			}
			else {
				if (null != this.archiveBytes && this.archiveBytes.length != 0) {
					this.archiveStream = new RandomAccessStream(this.archiveBytes);
				}
				else {
					if (super.archiveFile.equals("")) {
						super.fail(119, "A valid archive filename must be specified.");
					}

					this.archiveStream = new RandomAccessStream(super.archiveFile, "r");
				}
			}

			this.archiveStream.seek(0L);
		}
		catch (java.io.IOException e) {
			throw new ParseException(e);
		}

		return this.archiveStream;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public boolean isFilterEnabled() {
		return this.filterEnabled;
	}

	public boolean isHeaderCompression() {
		return this.headerCompression;
	}

	public void setHeaderCompression(boolean headerCompression) {
		this.headerCompression = headerCompression;
	}

	public boolean isHeaderEncryption() {
		return this.headerEncryption;
	}

	public void setHeaderEncryption(boolean headerEncryption) {
		this.headerEncryption = headerEncryption;
	}

	public String getTempPath() {
		return this.tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	private void loadEntries(ArchiveIO readHandler) throws IOException {
		int counter;
		// The list is rebuilt from scratch, with one entry appended per header, so entry i always
		// matches header i.
		entries.clear();

		counter = readHandler.getEntryCount();

		for (int i = 0; i < counter; i++) {
			ArchiveEntryHeader entry = readHandler.getEntry(i);

			addEntry();

			ArchiveEntry current = (ArchiveEntry) entries.get(i);

			// A zero modified time is skipped, which leaves the entry's default.
			if (entry.modifiedTime != 0) {
				current.setModifiedTime(entry.modifiedTime);
			}

			// The path is split into a file name and a directory part, and in each every U+00A0 is
			// replaced by U+00E1.
			current.setFileName(extractFileName(entry.path).replace('\u00a0', '\u00E1'));
			current.setPath(extractPath(entry.path).replace('\u00a0', '\u00E1'));
			current.setCompressionLevel(entry.compressionLevel);
			current.setAttributes(entry.attributes);
			current.setChecksum(entry.checksum);
			current.setPassword(password);
			current.setFlags(entry.flags);
			current.setSize(entry.size);
		}
	}

	private void saveEntries(boolean matching, String matchingPath) throws ParseException {
		try {
			// The abort flag is cleared first, so a cancel from an earlier run does not stop this
			// one.
			aborted = false;

			if (this.isBusy()) {
				super.fail(125, "Component is busy.");
			}

			// Any state other than 1 runs initialize first, which reloads the entries.
			if (super.state != 1) {
				this.initialize();
			}

			this.openArchive();

			super.processedBytes = 0;
			super.totalBytes = 0;

			EntrySelection ps = new EntrySelection(this);

			IntList toBeZeroed = new IntList();

			boolean set, add;

			// In matching mode, an entry is selected when its file name matches matchingPath and
			// does not match excludedFiles. Selected entries of size 0 are queued for empty
			// writes.
			if (matching) {
				for (int i = 0; i < entries.size(); i++) {
					ArchiveEntry current = (ArchiveEntry) entries.get(i);

					set = matches(current.getFileName(), matchingPath, false) && !matches(current.getFileName(), excludedFiles, false);
					ps.select(i, set);

					if (set && current.getSize() == 0L) {
						toBeZeroed.add(i);
					}
				}
			}
			else {
				ps.selectAll();

				for (int i = 0; i < entries.size(); i++) {
					if (((ArchiveEntry) entries.get(i)).getSize() == 0L) {
						toBeZeroed.add(i);
					}
				}
			}

			// Attribute exclusion can only deselect an entry. With excludedAttributes 0x02, an
			// entry with attributes 0x03 gives 0x03 & 0x02 = 0x02 and is dropped, while an entry
			// with 0x01 gives 0 and keeps its earlier choice.
			if (excludedAttributes != 0) {
				for (int i = 0; i < entries.size(); i++) {
					add = (((ArchiveEntry) entries.get(i)).getAttributes() & excludedAttributes) == 0;

					if (!add) {
						ps.select(i, add);
					}
				}
			}

			// apply runs after every select call, so it sees the final selection.
			ps.apply();

			try {
				if (!toBeZeroed.isEmpty()) {
					for (int i = 0; i < toBeZeroed.size(); i++) {
						// Queued entries are written one at a time and skipped once aborted is
						// set. When skipDirectories() is true, entries with attribute bit 0x10 set
						// are also left out.
						if (!aborted && (!skipDirectories() || (((ArchiveEntry) entries.get(toBeZeroed.get(i))).getAttributes() & 0x10) != 0x10)) {
							this.reader.writeEmptyEntry(ps, toBeZeroed.get(i));
						}
					}
				}

				this.reader.writeEntries(ps, getTempPath(), this.openStream());
			}
			catch (CancelException e) {
			}

			// Runs after a normal write or a CancelException, closing the stream and finishing the
			// reader.
			this.finishArchive();
		}
		catch (Exception e) {
			// On any other failure the loaded entries and the state are cleared before the error
			// is handled.
			super.entries.clear();
			super.clearState();
			super.handleError(e);
		}
	}

	private void closeStream() throws IOException {
		// Without a reader, the next openArchive builds a new ArchiveIO.
		this.reader = null;

		if (null != this.archiveStream) {
			this.archiveStream.close();
			this.archiveStream = null;
		}
	}
}
