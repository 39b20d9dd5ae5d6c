/*
 * STRING_AGG descriptor of VARCHAR type whose evaluate returns its first argument unchanged.
 */
package RalnoMex;

import java.sql.Types;

class StringAggFunction extends SpecialFunction
{
  public StringAggFunction(boolean distinct)
  {
    super("STRING_AGG", Types.VARCHAR, distinct);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] values)
    throws Exception
  {
    return values[0];
  }
}
