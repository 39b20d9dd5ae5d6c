package RalnoMex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Base of the archive components: the archive's source (a file name or a stream), its list of entries,
 * which entries to leave out (ExcludedFiles, ExcludedAttributes), where extracted files go (ExtractToPath,
 * or only to the progress event with WriteToProgressEvent), the progress event, the state (0: not scanned,
 * 1: scanned, 2: busy in an event), the error codes, and the "name[=value]" config settings (config).
 */
public class ArchiveBase {
	protected Vector entries = new Vector();
	protected byte[] emptyBytes = new byte[0];
	protected String archiveFile = "";
	protected InputStream archiveInput = null;
	protected long processedBytes = 0;
	protected long totalBytes = 0;
	protected int version = 0;
	protected int state = 0;
	protected int excludedAttributes = 0;
	protected String excludedFiles = "";
	protected boolean aborted = false;
	protected EventHandler eventHandler = null;
	/** The object that holds the component. */
	protected Object owner;
	/** Where writeData sends data besides the progress event: 0 the file named by outputTarget (none while null). */
	protected int outputMode = 0;
	protected Object outputTarget = null;
	protected static String pathSeparator = File.separator;
	/** A buffer the components may copy data through. */
	protected static byte[] sharedBuffer = new byte[8192];
	private boolean writeToProgressEvent = false;
	private String extractToPath = "";

	public ArchiveBase(Object owner) {
		this.owner = owner;
	}

	/*
	 * The archive methods: a component that reads an archive (ArchiveWriter) has them all; one that only
	 * writes out data handed to it (ResponseStream) has no archive, and they do nothing.
	 */

	/**
	 * Adds one entry (of the component's entry class) to the end of the list.
	 */
	protected void addEntry() {
	}

	/**
	 * Lets a component drop what it keeps for the entry at index.
	 */
	protected void resetIndex(int index) throws ParseException {
	}

	/** Scans the archive and lists its entries. */
	public void initialize() throws ParseException {
	}

	/** Extracts all entries. */
	public void addAll() throws ParseException {
	}

	/** Extracts the entries whose file name matches the pattern (wildcards * and ?, patterns split by |). */
	public void addMatching(String pattern) throws ParseException {
	}

	protected void openArchive() throws IOException {
	}

	protected void finishArchive() throws IOException {
	}

	/** Lets go of the archive after an error. */
	protected void abortArchive() throws IOException {
	}

	/**
	 * Reads ("name") or sets ("name=value") a config setting; gives the value read, or "".
	 */
	public String config(String request) throws ParseException {
		return getOrSetProperty(new PropertyAccessor(request));
	}

	/**
	 * The settings a component does not know read as "" and are not kept.
	 */
	protected String getOrSetProperty(PropertyAccessor value) throws ParseException {
		return handleProperty(value);
	}

	/**
	 * The config hook of the components that write out data (ResponseStream); the same settings rule.
	 */
	protected String handleProperty(PropertyAccessor value) throws ParseException {
		return "";
	}

	public Vector getEntries() {
		return entries;
	}

	public void setVersion(int value) throws ParseException {
		this.version = value;
	}

	/**
	 * The archive to read, as a file; the entries are listed again.
	 */
	public void setFileName(String fileName) throws ParseException {
		if (isBusy()) {
			fail(125, "Component is busy.");
		}
		setSource(fileName);
		entries.clear();
		clearState();
	}

	/**
	 * The file to read from (used in place of a stream).
	 */
	public void setSource(String source) throws ParseException {
		this.archiveFile = (null == source) ? "" : source;
		this.archiveInput = null;
	}

	/**
	 * The archive to read, as a stream (used in place of the file name); the entries are listed again. A
	 * stream that cannot be rewound is buffered, so its bytes are read once for the list and the extraction.
	 */
	public void setInputStream(InputStream stream) {
		this.archiveInput = (null == stream || stream.markSupported()) ? stream : new BufferedInputStream(stream);
		entries.clear();
		clearState();
	}

	public String getExtractToPath() {
		return extractToPath;
	}

	/** The folder extracted entries are written to ("" for the current one). */
	public void setExtractToPath(String path) {
		this.extractToPath = (null == path) ? "" : path;
	}

	/** Entries whose file name matches are not extracted (wildcards * and ?, patterns split by |). */
	public void setExcludedFiles(String patterns) {
		this.excludedFiles = (null == patterns) ? "" : patterns;
	}

	/** Entries with any of these attributes (e.g. 0x10, directories) are not extracted. */
	public void setExcludedAttributes(int attributes) {
		this.excludedAttributes = attributes;
	}

	public boolean isWriteToProgressEvent() {
		return writeToProgressEvent;
	}

	/**
	 * When true, extracted data only goes to the progress event: no file or folder is written.
	 */
	public void setWriteToProgressEvent(boolean value) {
		this.writeToProgressEvent = value;
	}

	/**
	 * Stops an extraction under way (from the progress event); the entries done so far stay written.
	 */
	public void abort() {
		this.aborted = true;
	}

	/**
	 * Back to a new component: no archive, no entries, no exclusions, the settings' defaults.
	 */
	public void reset() throws ParseException {
		if (isBusy()) {
			fail(125, "Component is busy.");
		}
		entries.clear();
		archiveFile = "";
		archiveInput = null;
		excludedFiles = "";
		excludedAttributes = 0;
		extractToPath = "";
		writeToProgressEvent = false;
		aborted = false;
		clearState();
	}

	public boolean isBusy() {
		return state == 2;
	}

	protected void fail(int code, String message) throws ParseException {
		throw new ParseException(code, message);
	}

	protected void clearState() {
		state = 0;
	}

	/**
	 * Lets go of the archive and throws the error as a ParseException (a ParseException as it is).
	 */
	protected void handleError(Exception e) throws ParseException {
		try {
			abortArchive();
		}
		catch (IOException ignored) {
		}
		throw (e instanceof ParseException) ? (ParseException) e : new ParseException(e);
	}

	/**
	 * Whether the name matches one of the patterns (split by |; * is any text, ? any one character). An
	 * empty pattern matches nothing.
	 */
	protected boolean matches(String name, String patterns, boolean caseSensitive) {
		if (null == patterns) {
			return false;
		}
		String[] list = patterns.split("\\|");
		for (int i = 0; i < list.length; i++) {
			String pattern = list[i].trim();
			if (pattern.length() > 0 && wildcardMatch(caseSensitive ? name : name.toLowerCase(), caseSensitive ? pattern : pattern.toLowerCase(), 0, 0)) {
				return true;
			}
		}
		return false;
	}

	private static boolean wildcardMatch(String name, String pattern, int n, int p) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);
			if (c == '*') {
				for (int k = n; k <= name.length(); k++) {
					if (wildcardMatch(name, pattern, k, p + 1)) {
						return true;
					}
				}
				return false;
			}
			if (n >= name.length() || (c != '?' && c != name.charAt(n))) {
				return false;
			}
			n++;
			p++;
		}
		return n == name.length();
	}

	/**
	 * Directories are made only when extracted files are written to disk.
	 */
	protected boolean skipDirectories() {
		return writeToProgressEvent;
	}

	/**
	 * The file name of an archive path: what follows its last / or \.
	 */
	protected String extractFileName(String path) {
		return path.substring(lastSeparator(path) + 1);
	}

	/**
	 * The folders of an archive path, up to and with its last / or \ ("" when it has none).
	 */
	protected String extractPath(String path) {
		return path.substring(0, lastSeparator(path) + 1);
	}

	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	/**
	 * Raises the progress event with a piece of extracted data; while the handler runs the component is
	 * busy (its methods that change it refuse with error 125).
	 */
	protected void fireData(byte[] data, int length, String fileName, long processed) {
		if (null == eventHandler) {
			return;
		}
		ProgressPercent progress = new ProgressPercent();
		progress.total = totalBytes;
		int saved = state;
		state = 2;
		try {
			eventHandler.onProgress((null == data || length <= 0) ? emptyBytes : data, fileName, processed, progress.percentOf(processed));
		}
		finally {
			state = saved;
		}
	}

	/**
	 * A path as this system writes it: / and \ both become its separator ("" for null).
	 */
	protected String resolvePath(String path) {
		return (null == path) ? "" : path.replace('\\', '/').replace('/', File.separatorChar);
	}

	/**
	 * Raises the progress event with data written to the component (target names it), then, unless
	 * WriteToProgressEvent is on, appends it to the file named by target (mode 0).
	 */
	protected void writeData(byte[] data, int length, int mode, Object target) throws ParseException {
		processedBytes += length;
		fireData(data, length, (null == target) ? "" : target.toString(), processedBytes);
		if (0 != mode || null == target || isWriteToProgressEvent()) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(target.toString(), true)) {
			out.write(data, 0, length);
		}
		catch (IOException e) {
			throw new ParseException(e);
		}
	}
}
