package RalnoMex;

/**
 * Receives an archive component's events.
 */
public interface EventHandler {
	/**
	 * Data of an entry as it is extracted (empty for an empty file or a directory), the entry's file name,
	 * the bytes extracted so far and their percentage of all selected entries (-1 while unknown).
	 */
	void onProgress(byte[] data, String fileName, long bytesProcessed, int percentDone);
}
