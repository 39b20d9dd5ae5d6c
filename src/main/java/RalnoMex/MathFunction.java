package RalnoMex;

/**
 * The base of the scalar functions: the check of the number of arguments, the null test, a double result
 * (NaN and infinity give null) and the converter that reads arguments.
 */
public abstract class MathFunction extends BuiltinFunction
{
	protected ValueConverter converter = new ValueConverter(null);

	public MathFunction(String name, int type, int minArgs, int maxArgs)
	{
		super(name, type, minArgs, maxArgs);
	}

	protected void checkArguments(Object[] args) throws ApiException
	{
		if (args.length < getMinArgs() || args.length > getMaxArgs())
		{
			throw ErrorFactory.sqlError("The function {0} takes {1} to {2} arguments; {3} were given.", getName(),
				StringUtils.intToString(getMinArgs()), StringUtils.intToString(getMaxArgs()), StringUtils.intToString(args.length));
		}
	}

	protected boolean isNull(Object value)
	{
		return value == null;
	}

	protected Object toResult(double value)
	{
		return Double.isNaN(value) || Double.isInfinite(value) ? null : Double.valueOf(value);
	}

	@Override
	public boolean isStrict()
	{
		return false;
	}
}
