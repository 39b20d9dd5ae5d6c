package RalnoMex;

import java.util.Vector;

/**
 * A call of a SQL function with its arguments.
 */
public class FunctionCall extends SelectColumn
{
	private String function;
	private Vector<SelectColumn> arguments;

	public FunctionCall(String function, Vector<SelectColumn> arguments)
	{
		this.function = function;
		this.arguments = arguments;
	}

	@Override
	public String getColumnName()
	{
		return function;
	}

	public Vector<SelectColumn> getArguments()
	{
		return arguments;
	}
}
