package RalnoMex;

/**
 * A literal as an expression of a built condition.
 */
public class ValueExpression extends SelectColumn
{
	private Literal literal;

	public ValueExpression(Literal literal)
	{
		this.literal = literal;
	}

	public Literal getLiteral()
	{
		return literal;
	}

	@Override
	public String getColumnName()
	{
		return literal.getColumnName();
	}
}
