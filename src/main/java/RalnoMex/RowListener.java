package RalnoMex;

/**
 * Is told of each row a row set reads.
 */
public interface RowListener
{
	void rowRead(int rowsRead);
}
