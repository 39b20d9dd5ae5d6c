/*
 * An executor that sets ExecutedFromTopOfChain to true in the execution state's context map before
 * the base execution runs. A null state or map skips the flag.
 */
package RalnoMex;

public class TopOfChainExecutor extends ExecutorBase
{
  public TopOfChainExecutor(QueryContext querycontext, ResultCursor resultcursor)
  {
    super(querycontext, resultcursor);
  }

  @Override
  public Request execute(ExecutionState executionstate, ChainStep chainstep, int i)
      throws Exception
  {
    if(executionstate != null && executionstate.getContextMap() != null)
      executionstate.getContextMap().put("ExecutedFromTopOfChain", true);
    
    return super.execute(executionstate, chainstep, i);
  }
}
