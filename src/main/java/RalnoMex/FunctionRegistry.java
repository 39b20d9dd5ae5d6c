package RalnoMex;

import java.sql.Types;

/**
 * The SQL functions a query may call, by name.
 */
public class FunctionRegistry
{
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
