package RalnoMex;

/**
 * A SQL expression ready to be evaluated on the rows of a query: a column, a value, a comparison, a function.
 */
public interface ExpressionNode
{
	Object evaluate(EvalContext context, RowSet row) throws Exception;

	DataType getDataType(EvalContext context) throws Exception;

	/**
	 * True when the expression gives the same value for the same row every time.
	 */
	boolean isDeterministic() throws Exception;
}
