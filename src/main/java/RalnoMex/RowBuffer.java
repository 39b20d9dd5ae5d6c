package RalnoMex;

/**
 * Rows read in batches.
 */
public interface RowBuffer
{
	/**
	 * Reads the next batch of rows; false when there are no more.
	 */
	boolean fillBuffer() throws Exception;
}
