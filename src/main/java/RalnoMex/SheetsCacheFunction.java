/*
 * Function column whose first argument, when it is a column reference, names a context variable
 * holding a source engine that is built once. That engine is passed as the first value to the
 * resolved function, so repeated calls reuse one loaded engine.
 */
package RalnoMex;

import java.util.List;

public final class SheetsCacheFunction extends FunctionColumn
{
  public SheetsCacheFunction(FunctionCall funCall, String funName, List<ExpressionNode> args)
  {
    super(funCall, funName, args);
  }

  @Override
  public Object evaluate(EvalContext context, RowSet request)
    throws Exception
  {
    if(argumentCount() <= 0)
      return null;

    ExpressionNode varExpr = argument(0);

    if(varExpr instanceof ColumnExpression)
    {
      String varName = ((ColumnExpression)varExpr).getLowerCaseName();
      SourceCache cache = (SourceCache)context.getVariable(varName);

      // On first use the argument's evaluated text is loaded into a new cache stored under the
      // name; empty text returns null instead.
      if(cache == null)
      {
        String str = (String)varExpr.evaluate(context, request);

        if(StringUtils.isEmpty(str))
          return null;

        cache = new SourceCache();
        cache.loadSource(str);
        context.setVariable(varName, cache);
      }

      SqlFunction desc = resolveFunction(context);
      // The engine replaces the first value, and the remaining arguments are evaluated on each
      // call.
      values[0] = cache.engine;

      for (int i = 1; i < values.length; i++)
        values[i] = argument(i).evaluate(context, request);

      return desc.evaluate(getContext(context), values);
    }

    return super.evaluate(context, request);
  }

  /**
   * Engine wrapper configured on construction; close shuts the engine down.
   */
  class SourceCache implements AutoCloseable
  {
    public final SourceEngine engine = new SourceEngine(null);

    public SourceCache()
    {
      engine.setEnabled(true);
      engine.setOption("CacheContent=False");
      engine.setOption("FireEventsOnBrackets=True");
      engine.setOption("StringProcessingOptions=1");
    }

    public void loadSource(String str)
    {
      engine.load(str);
    }

    @Override
    public void close()
      throws Exception
    {
      engine.shutdown();
    }
  }
}
