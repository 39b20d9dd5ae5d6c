package RalnoMex;

class StringAggFunction extends SpecialFunction
{
  public StringAggFunction(boolean distinct)
  {
    super("STRING_AGG", 12, distinct);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] values)
    throws Exception
  {
    return values[0];
  }
}
