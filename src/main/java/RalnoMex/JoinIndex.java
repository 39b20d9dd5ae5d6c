package RalnoMex;

/**
 * The rows of one side of a join by their key: addRow keeps a row, selectRow chooses the rows whose key
 * is the other side's row's key, currentRow gives them one at a time.
 */
public interface JoinIndex
{
	void addRow(Row row) throws Exception;

	void selectRow(Row row) throws Exception;

	Row currentRow();

	void reset();

	int countAdded();
}
