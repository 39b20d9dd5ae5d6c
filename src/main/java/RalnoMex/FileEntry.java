package RalnoMex;

/**
 * An entry of a folder listing (FileAccess.listFiles).
 */
public class FileEntry
{
	public String name;
	public String path;
	/**
	 * The modified time as yyyy-MM-ddTHH:mm:ss, local time.
	 */
	public String modifiedDate;
	/**
	 * "file", "dir" or "unknown".
	 */
	public String type;
	public long lastModified;
	public long size;
}
