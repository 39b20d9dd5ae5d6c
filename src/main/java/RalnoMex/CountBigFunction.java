/*
 * COUNT_BIG function with a BIGINT result type whose evaluate returns 1 for any arguments.
 */
package RalnoMex;

import java.sql.Types;

class CountBigFunction extends SpecialFunction
{
	public CountBigFunction(boolean usePseudoColumn)
	{
		super("COUNT_BIG", Types.BIGINT, usePseudoColumn);
	}
	
	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception
	{
		return 1;
	}
}
