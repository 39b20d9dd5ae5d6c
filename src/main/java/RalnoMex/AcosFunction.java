/*
 * Implements a one-argument SQL ACOS that returns null for a null argument or for any value
 * outside -1 to 1.
 */
package RalnoMex;

import java.sql.Types;

public class AcosFunction extends MathFunction
{
  public AcosFunction()
  {
    super("ACOS", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object args[])
      throws Exception
  {
    checkArguments(args);
    if(isNull(args[0]))
      return null;
    
    // The fallback -2 lies outside [-1, 1], so if it is returned the range checks below yield
    // null.
    double value = converter.asDouble(args[0], -2D);
    if(-1F > value)
      return null;
    
    if(value > 1.0F)
      return null;
    
    return toResult(Math.acos(value));
  }
  
}
