package RalnoMex;

/**
 * A comparison of two expressions; for IN the right side is an ExpressionList, for IS NULL a null Literal.
 */
public class ComparisonCondition extends Condition
{
	private Identifier left;
	private ComparisonOperator comparison;
	private Identifier right;

	public ComparisonCondition(Identifier left, ComparisonOperator comparison, Identifier right)
	{
		this.left = left;
		this.comparison = comparison;
		this.right = right;
	}

	public Identifier getLeft()
	{
		return left;
	}

	public ComparisonOperator getComparison()
	{
		return comparison;
	}

	public Identifier getRight()
	{
		return right;
	}

	/**
	 * The text of the operator in a query (=, !=, <, contains, in).
	 */
	public static String operatorText(ComparisonOperator operator)
	{
		switch (operator)
		{
			case EQUAL:
				return "=";
			case NOT_EQUAL:
				return "!=";
			case SMALLER:
				return "<";
			case SMALLER_EQUAL:
				return "<=";
			case BIGGER:
				return ">";
			case BIGGER_EQUAL:
				return ">=";
			case IS_NOT:
				return "is not";
			case NOT_IN:
				return "not in";
			default:
				return operator.name().toLowerCase().replace('_', ' ');
		}
	}
}
