package RalnoMex;

/**
 * A key column of a join: its place in its side's rows (unbounded when it is not a column, so that it
 * cannot be named in a filter), its value in a row and its name.
 */
public interface ColumnState
{
	boolean isUnbounded();

	int getIndex();

	Value getValue(Row row);

	SelectColumn getName();
}
