package RalnoMex;

/**
 * Where a bulk insert writes: the range, and how it stands against the table's range
 * (0: the table holds no rows, 1: the rows fit, 2: they do not).
 */
public class RangeResult
{
	private int result;
	private CellRange range;

	public RangeResult(int result, CellRange range)
	{
		this.result = result;
		this.range = range;
	}

	public boolean isValid()
	{
		return result != 2;
	}

	public CellRange getRange()
	{
		return range;
	}
}
