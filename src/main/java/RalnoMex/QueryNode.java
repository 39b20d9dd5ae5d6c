package RalnoMex;

/**
 * A part of a query that can be run.
 */
public abstract class QueryNode
{
	/**
	 * True when the part has all it needs to run.
	 */
	public boolean isComplete()
	{
		return true;
	}
}
