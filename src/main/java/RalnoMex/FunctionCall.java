package RalnoMex;

import java.util.Vector;

/**
 * A call of a SQL function with its arguments (expressions, or the conditions of a CASE).
 */
public class FunctionCall extends SelectColumn
{
	private String function;
	private Vector<Identifier> arguments;

	public FunctionCall(String function, Vector<Identifier> arguments)
	{
		this.function = function;
		this.arguments = arguments;
	}

	@Override
	public String getColumnName()
	{
		return function;
	}

	public Vector<Identifier> getArguments()
	{
		return arguments;
	}
}
