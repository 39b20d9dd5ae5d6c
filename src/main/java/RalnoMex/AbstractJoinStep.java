/*
 * Join step base whose factory method puts the pending expression field on the join context before
 * building each concrete step.
 */
package RalnoMex;

abstract class AbstractJoinStep extends StepBase
{
  private DataType pendingExpr = null;

  protected AbstractJoinStep(JoinContext joinContext, JoinOptions opts)
  {
    super(joinContext, opts);
  }

  @Override
  protected ConcreteJoinStep createStep(JoinInput joinInput, JoinContext joinContext, boolean primary)
    throws Exception
  {
    joinContext.setPending(pendingExpr);
    return new ConcreteJoinStep(joinInput, joinContext, primary);
  }
}
