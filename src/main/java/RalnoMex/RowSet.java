package RalnoMex;

/**
 * Rows read one at a time, with the metadata of their columns (column indexes count from 0).
 */
public interface RowSet
{
	int getRowCount() throws Exception;

	/**
	 * Goes back before the first row; false when there are no rows.
	 */
	boolean reset(int timeout) throws Exception;

	boolean isBeforeFirst() throws Exception;

	boolean nextRow() throws Exception;

	void close() throws Exception;

	ColumnMetadata[] getMetadata() throws Exception;

	Object getValue(int colIndex) throws Exception;

	Object readValue(int colIndex, int columnType) throws Exception;

	int getColumnCount();

	int getRowsRead() throws Exception;

	void setListener(RowListener listener);
}
