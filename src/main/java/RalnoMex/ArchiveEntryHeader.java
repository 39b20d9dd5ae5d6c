package RalnoMex;

/**
 * One entry as the archive reader finds it in the archive's header.
 */
public class ArchiveEntryHeader {
	/** Last modified, in milliseconds since 1970 (0 when the archive has no time for it). */
	public long modifiedTime;
	/** The entry's name in the archive, with its folders ("docs/a.txt"). */
	public String path;
	/** 0 for an entry stored as it is, else the xz preset level its LZMA dictionary size fits. */
	public int compressionLevel;
	/** Windows attributes (0x10 for a directory). */
	public int attributes;
	/** The CRC-32 of the entry's data. */
	public long checksum;
	/** ArchiveEntry.ENCRYPTED when the data is encrypted. */
	public int flags;
	public long size;
}
