package RalnoMex;

/**
 * Where a row is read from by its key.
 */
public interface RowSource
{
	RowData load(String key, RowSet request) throws Exception;
}
