package RalnoMex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The base of the aggregate functions: evaluate gives a row's value, accumulate joins it to the total of
 * the group (a text aggregate joins its values with the separator of its second argument, a number
 * aggregate adds them) and getResult gives the group's value. A row whose argument is NULL is not
 * accumulated; a count of no rows is 0, any other aggregate of no rows NULL.
 */
public abstract class SpecialFunction extends BuiltinFunction
{
	public SpecialFunction(String name, int type, boolean variant)
	{
		super(name, type, 1, type == Types.VARCHAR ? 2 : 1);
	}

	@Override
	public boolean isAggregate()
	{
		return true;
	}

	@Override
	public boolean isScalar()
	{
		return false;
	}

	@Override
	public boolean isStrict()
	{
		return true;
	}

	public Object accumulate(Object total, Object value, Object[] args) throws Exception
	{
		if (getResultType(args) == Types.VARCHAR)
		{
			return total == null ? String.valueOf(value) : total + (args.length > 1 ? String.valueOf(args[1]) : "") + value;
		}
		BigDecimal number = new ValueConverter(null).asDecimal(value, BigDecimal.ZERO);
		return total == null ? number : ((BigDecimal) total).add(number);
	}

	public Object getResult(Object total)
	{
		return total == null && getResultType(null) == Types.BIGINT ? Long.valueOf(0) : total;
	}
}
