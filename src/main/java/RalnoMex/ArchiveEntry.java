package RalnoMex;

/**
 * An entry of an archive as a component lists it: file name and folder path, size, times, attributes.
 */
public class ArchiveEntry {
	/** The flag of an entry whose data is encrypted. */
	public static final int ENCRYPTED = 1;

	private String fileName = "";
	private String path = "";
	private String password = "";
	private long modifiedTime = 0;
	private long size = 0;
	private long checksum = 0;
	private int compressionLevel = 0;
	private int attributes = 0;
	private int flags = 0;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The folders of the entry in the archive, ending in a separator ("" at the top). */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The password the archive was listed with. */
	public void setPassword(String password) {
		this.password = password;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/** The CRC-32 of the entry's data. */
	public long getChecksum() {
		return checksum;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	/** Windows attributes: 0x10 marks a directory. */
	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isEncrypted() {
		return (flags & ENCRYPTED) != 0;
	}
}
