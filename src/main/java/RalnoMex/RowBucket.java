package RalnoMex;

/**
 * The key values of a join and the rows that have them, read again from the first after rewind.
 */
public interface RowBucket
{
	int size();

	Value getValue(int index);

	void append(Row row);

	void rewind();

	Row nextRow();

	void clear();
}
