package RalnoMex;

/**
 * AND, OR and NOT of conditions, with SQL's three values: a condition that is neither true nor false is null.
 */
public class LogicalExpression extends BaseExpression
{
	private ExpressionNode left;
	private LogicalCondition.Operator operator;
	private ExpressionNode right;

	public LogicalExpression(ExpressionNode left, LogicalCondition.Operator operator, ExpressionNode right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public Object evaluate(EvalContext context, RowSet row) throws Exception
	{
		Boolean second = truth(context, right.evaluate(context, row));
		if (operator == LogicalCondition.Operator.NOT)
		{
			return second == null ? null : Boolean.valueOf(!second.booleanValue());
		}
		Boolean first = truth(context, left.evaluate(context, row));
		boolean and = operator == LogicalCondition.Operator.AND;
		if (first != null && first.booleanValue() != and || second != null && second.booleanValue() != and)
		{
			return Boolean.valueOf(!and);
		}
		return first == null || second == null ? null : Boolean.valueOf(and);
	}

	private static Boolean truth(EvalContext context, Object value)
	{
		return value == null ? null : Boolean.valueOf(context.getConverter().asBoolean(value, false));
	}

	@Override
	public DataType getDataType(EvalContext context)
	{
		return DataType.BOOLEAN;
	}

	@Override
	public boolean isDeterministic() throws Exception
	{
		return (left == null || left.isDeterministic()) && right.isDeterministic();
	}
}
