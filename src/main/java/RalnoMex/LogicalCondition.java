package RalnoMex;

/**
 * Two conditions joined with AND or OR, or NOT of one (the right; the left is null).
 */
public class LogicalCondition extends Condition
{
	public enum Operator
	{
		AND,
		OR,
		NOT
	}

	private Identifier left;
	private Operator operator;
	private Identifier right;

	public LogicalCondition(Identifier left, Operator operator, Identifier right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Identifier getLeft()
	{
		return left;
	}

	public Operator getOperator()
	{
		return operator;
	}

	public Identifier getRight()
	{
		return right;
	}
}
