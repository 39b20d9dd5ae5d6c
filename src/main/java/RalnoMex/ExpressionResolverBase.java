package RalnoMex;

/**
 * Finds the expressions nested in a function call of a query (top): whether there are any, and which.
 */
public abstract class ExpressionResolverBase
{
	public ExpressionResolverBase(Node top)
	{
	}

	protected abstract boolean hasNestedMatches(Node top, FunctionCall exp) throws Exception;

	protected abstract ExpressionList<SelectColumn> collectExpressions(Node top, DataType table, FunctionCall exp) throws Exception;
}
