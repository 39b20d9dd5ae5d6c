/*
 * Implements the one-argument ATAN function with a DOUBLE result: a null argument gives null,
 * otherwise Math.atan of its double value.
 */
package RalnoMex;

import java.sql.Types;

public class AtanFunction extends MathFunction
{
	public AtanFunction()
	{
		super("ATAN", Types.DOUBLE, 1, 1);
	}
	
	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception
	{
		checkArguments(arguments);		
		if (isNull(arguments[0]))
			return null;

		return toResult(Math.atan(converter.asDouble(arguments[0], 0.0)));
	}
	
}
