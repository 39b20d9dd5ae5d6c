package RalnoMex;

import java.sql.Types;
import java.util.List;

/**
 * A column of a query that calls a SQL function: the arguments are evaluated on the row (an aggregate's on
 * each row of the group), the function of the registry gives the value, as the column's type (the function's result type; -99: the last
 * argument's). CAST, POWER, _ROW_NUMBER_ and JSON_EXTRACT (over a parsed JSON column) are columns of their
 * own (create).
 */
public class FunctionColumn extends BaseExpression
{
	protected FunctionCall owner;
	protected String name;
	protected List<ExpressionNode> arguments;
	protected Object[] values;
	private SqlFunction function;
	private DataType type;

	public FunctionColumn(FunctionCall owner, String name, List<ExpressionNode> arguments)
	{
		this.owner = owner;
		this.name = name;
		this.arguments = arguments;
		this.values = new Object[arguments.size()];
	}

	public static FunctionColumn create(FunctionCall call, List<ExpressionNode> arguments)
	{
		String name = call.getColumnName().toUpperCase();
		switch (name)
		{
			case "CAST":
				return new CastFunction(call, arguments);
			case "POWER":
				return new PowerFunction(call, arguments);
			case "_ROW_NUMBER_":
				return new RowNumberColumn(call, arguments);
			case "JSON_EXTRACT":
				return new SheetsCacheFunction(call, name, arguments);
			default:
				return new FunctionColumn(call, name, arguments);
		}
	}

	public int argumentCount()
	{
		return arguments.size();
	}

	public ExpressionNode argument(int index)
	{
		return arguments.get(index);
	}

	/**
	 * The function the column calls; an error when there is none of its name or it does not take as many
	 * arguments.
	 */
	public SqlFunction resolveFunction(EvalContext context) throws ApiException
	{
		if (function == null)
		{
			SqlFunction found = FunctionRegistry.lookup(name, context);
			if (found == null)
			{
				throw ErrorFactory.sqlError("The function [{0}] does not exist.", name);
			}
			if (values.length < found.getMinArgs() || values.length > found.getMaxArgs())
			{
				throw ErrorFactory.sqlError("The function {0} takes {1} to {2} arguments; {3} were given.", name,
					StringUtils.intToString(found.getMinArgs()), StringUtils.intToString(found.getMaxArgs()), StringUtils.intToString(values.length));
			}
			function = found;
		}
		return function;
	}

	/**
	 * The context the function is called in.
	 */
	protected EvalContext getContext(EvalContext context)
	{
		return context;
	}

	/**
	 * An aggregate's value sums up the rows of the group (row), which is positioned on its first row again
	 * after.
	 */
	@Override
	public Object evaluate(EvalContext context, RowSet row) throws Exception
	{
		SqlFunction called = resolveFunction(context);
		if (called.isAggregate())
		{
			SpecialFunction aggregate = (SpecialFunction) called;
			Object total = null;
			row.reset(0);
			while (row.nextRow())
			{
				boolean given = true;
				for (int i = 0; i < values.length; i++)
				{
					values[i] = argument(i).evaluate(context, row);
					given = given && values[i] != null;
				}
				if (given)
				{
					total = aggregate.accumulate(total, aggregate.evaluate(getContext(context), values), values);
				}
			}
			row.reset(0);
			row.nextRow();
			DataType result = getDataType(context);
			return context.getConverter().convert(aggregate.getResult(total), result.type, result.format, result);
		}
		for (int i = 0; i < values.length; i++)
		{
			values[i] = argument(i).evaluate(context, row);
			if (values[i] == null && called.isStrict())
			{
				return null;
			}
		}
		DataType result = getDataType(context);
		return context.getConverter().convert(called.evaluate(getContext(context), values), result.type, result.format, result);
	}

	@Override
	public DataType getDataType(EvalContext context) throws Exception
	{
		if (type == null)
		{
			SqlFunction called = resolveFunction(context);
			DataType last = new DataType(Types.VARCHAR, -1, -1, -1);
			for (int i = 0; i < values.length; i++)
			{
				last = argument(i).getDataType(context);
			}
			type = called.getResultType(values) == -99 ? last : new DataType(called.getResultType(values), -1, -1, -1);
		}
		return type;
	}

	@Override
	public boolean isDeterministic() throws Exception
	{
		for (ExpressionNode argument : arguments)
		{
			if (!argument.isDeterministic())
			{
				return false;
			}
		}
		return true;
	}
}
