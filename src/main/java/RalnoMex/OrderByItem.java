package RalnoMex;

/**
 * An expression of ORDER BY and its direction.
 */
public class OrderByItem
{
	private SelectColumn expression;
	private boolean descending;

	public OrderByItem(SelectColumn expression, boolean descending)
	{
		this.expression = expression;
		this.descending = descending;
	}

	public SelectColumn getExpression()
	{
		return expression;
	}

	public boolean isDescending()
	{
		return descending;
	}
}
