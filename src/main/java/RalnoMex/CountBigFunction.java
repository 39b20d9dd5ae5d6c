package RalnoMex;

class CountBigFunction extends SpecialFunction
{
	public CountBigFunction(boolean usePseudoColumn)
	{
		super("COUNT_BIG", -5, usePseudoColumn);
	}
	
	@Override
	public Object evaluate(EvalContext context, Object[] arguments) throws Exception
	{
		return 1;
	}
}
