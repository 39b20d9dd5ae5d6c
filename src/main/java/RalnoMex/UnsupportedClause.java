package RalnoMex;

/**
 * A part of a statement that a request cannot send to the server: the engine applies it to the rows.
 */
public class UnsupportedClause
{
	private Object clause;
	private ClauseType type;

	public UnsupportedClause(Object clause, ClauseType type)
	{
		this.clause = clause;
		this.type = type;
	}
}
