package RalnoMex;

import java.util.Vector;

/**
 * How a join's filter on its second table is built: the most key values it may list (limit, -1: any), and
 * the function both sides' keys are compared through (null: none).
 */
public class JoinFilter
{
	private int limit;
	private String function;

	public JoinFilter(int limit, String function, Dialect dialect)
	{
		this.limit = limit;
		this.function = function;
	}

	public int getLimit()
	{
		return limit;
	}

	public boolean isIn()
	{
		return function != null;
	}

	public String getFunction()
	{
		return function;
	}

	public SelectColumn wrap(ValueExpression value)
	{
		Vector<Identifier> arguments = new Vector<Identifier>();
		arguments.addElement(value);
		return new FunctionCall(function, arguments);
	}
}
