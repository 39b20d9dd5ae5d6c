/*
 * Contract for evaluating a result request within a query context, optionally with a list of
 * response builders, returning an int.
 */
package RalnoMex;

import java.util.List;

public interface Evaluator
{
  public abstract int evaluate(QueryContext querycontext, ResultRequest resultrequest)
      throws Exception;

  public abstract int evaluateWithArgs(QueryContext querycontext, ResultRequest resultrequest, List<ResponseBuilder> list)
      throws Exception;
}
