package RalnoMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files by location: FileService reads and writes local files, HttpFileAccess reads http(s) URLs, and
 * FileServiceRouter hands each location to one of them by its scheme.
 */
public interface FileAccess
{
	InputStream openInputStream(String location, String mode, boolean binary) throws IOException, ApiException;

	/**
	 * mode: '+' appends, 'f' makes the missing folders.
	 */
	OutputStream openOutputStream(String location, String mode, boolean binary) throws IOException, ApiException;

	String getFullPath(String location) throws IOException, ApiException;

	long lastModified(String location) throws IOException, ApiException;

	/**
	 * The entries of a folder whose names match the filter (* and ?), sorted by name; entryType is "file",
	 * "dir", or "all" (or "") for every entry. Null when the folder cannot be read.
	 */
	FileEntry[] listFiles(String location, String filter, String entryType) throws IOException, ApiException;

	boolean exists(String location, String entryType) throws IOException, ApiException;

	/**
	 * "file", "dir" or "unknown".
	 */
	String getType(String location, String entryType) throws IOException, ApiException;

	String getParent(String location) throws IOException, ApiException;

	/**
	 * Lets go of what was opened for the location.
	 */
	default void close(String location)
	{
	}
}
