package RalnoMex;

/**
 * A part of a query that can be run (a statement, which may stand in another as a derived table).
 */
public abstract class QueryNode extends Identifier implements Node
{
	/**
	 * True when the part has all it needs to run.
	 */
	public boolean isComplete()
	{
		return true;
	}
}
