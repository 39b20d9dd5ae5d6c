package RalnoMex;

/**
 * The base of the expressions; an expression is deterministic unless it says otherwise.
 */
public abstract class BaseExpression implements ExpressionNode
{
	@Override
	public boolean isDeterministic() throws Exception
	{
		return true;
	}
}
