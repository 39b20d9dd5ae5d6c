/*
 * Window operator registered under the name "TumblingWindow" with kind 3; evaluation is left
 * entirely to the base class.
 */
package RalnoMex;

class TumblingWindowOperator extends WindowOperatorBase
{
  public TumblingWindowOperator(FunctionCall functionCall, ColumnContext context) throws Exception {
    super(functionCall, context, 3, "TumblingWindow");
  }

  @Override
  protected OperatorResult evaluate(OperatorStats stats) throws Exception {
    return super.evaluate(stats);
  }
}
