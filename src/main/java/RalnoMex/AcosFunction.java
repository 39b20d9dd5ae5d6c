package RalnoMex;

import java.sql.Types;

public class AcosFunction extends MathFunction
{
  public AcosFunction()
  {
    super("ACOS", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext evalcontext, Object aobj[])
      throws Exception
  {
    checkArguments(aobj);
    if(isNull(aobj[0]))
      return null;
    
    double f = converter.asDouble(aobj[0], -2D);
    if(-1F > f)
      return null;
    
    if(f > 1.0F)
      return null;
    
    return toResult(Math.acos(f));
  }
  
}
