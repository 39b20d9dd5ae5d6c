package RalnoMex;

import java.sql.Types;

/**
 * The SQL functions a query may call, by name; SUM, COUNT_BIG, STRING_AGG and MIN sum up the rows of a group.
 */
public class FunctionRegistry
{
	/**
	 * The function a call names, or null when there is none.
	 */
	public static SqlFunction lookup(FunctionCall call, Node context)
	{
		return lookup(call.getColumnName(), null);
	}

	/**
	 * A new instance of the function with the name, or null when there is none.
	 */
	public static SqlFunction lookup(String name, EvalContext context)
	{
		switch (name.toUpperCase())
		{
			case "ACOS":
				return new AcosFunction();
			case "ATAN":
				return new AtanFunction();
			case "ASCII":
				return new AsciiFunction();
			case "CHARINDEX":
				return new CharIndexFunction();
			case "CASE":
				return new CaseFunction();
			case "POWER":
				return new MathFunction("POWER", Types.DOUBLE, 2, 2)
				{
					@Override
					public Object evaluate(EvalContext context, Object[] args) throws Exception
					{
						checkArguments(args);
						return isNull(args[0]) || isNull(args[1]) ? null : toResult(Math.pow(converter.asDouble(args[0], 0), converter.asDouble(args[1], 0)));
					}
				};
			case "CAST":
				return new MathFunction("CAST", -99, 2, 4)
				{
					@Override
					public Object evaluate(EvalContext context, Object[] args) throws Exception
					{
						return args[0];
					}
				};
			case "JSON_EXTRACT":
				return new MathFunction("JSON_EXTRACT", Types.VARCHAR, 2, 2)
				{
					@Override
					public Object evaluate(EvalContext context, Object[] args) throws Exception
					{
						SourceEngine document = args[0] instanceof SourceEngine ? (SourceEngine) args[0] : new SourceEngine(null);
						if (!(args[0] instanceof SourceEngine) && !isNull(args[0]))
						{
							document.setEnabled(true);
							document.load(converter.asString(args[0], null));
						}
						return isNull(args[1]) ? null : document.select(converter.asString(args[1], null));
					}
				};
			case "SUM":
				return new SumFunction(false);
			case "COUNT_BIG":
				return new CountBigFunction(false);
			case "STRING_AGG":
				return new StringAggFunction(false);
			case "MIN":
				return new SpecialFunction("MIN", -99, false)
				{
					private RowSelector selector = new RowSelector(context, new ColumnDefinition("MIN", Types.OTHER, 0), ValueType.NUMBER);

					@Override
					public Object evaluate(EvalContext context, Object[] args) throws Exception
					{
						return args[0];
					}

					@Override
					public Object accumulate(Object total, Object value, Object[] args) throws Exception
					{
						ValueRow row = new ValueRow(1);
						row.addValue(new Value(value, Types.OTHER, -1));
						return selector.select(total == null ? new ValueRow(1) : (Row) total, row);
					}

					@Override
					public Object getResult(Object total)
					{
						return total == null ? null : ((Row) total).getValue(0).getData();
					}
				};
			case "_ROW_NUMBER_":
				return new MathFunction("_ROW_NUMBER_", Types.INTEGER, 0, 0)
				{
					@Override
					public Object evaluate(EvalContext context, Object[] args) throws Exception
					{
						throw ErrorFactory.sqlError("_ROW_NUMBER_ is the number of the row, not a function to call.");
					}
				};
			default:
				return null;
		}
	}
}
