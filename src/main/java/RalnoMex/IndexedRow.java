package RalnoMex;

/**
 * Rows whose current row has a number (from 1).
 */
public interface IndexedRow
{
	int getRowNumber();
}
