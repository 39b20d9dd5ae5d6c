package RalnoMex;

public class CaseFunction extends MathFunction
{
  private static ComparisonEvaluator comparator = new ComparisonEvaluator(null);
  private boolean strict;

  public CaseFunction()
  {
    this(false);
  }

  public CaseFunction(boolean flag)
  {
    super("CASE", -99, 1, 255);
    strict = flag;
  }

  @Override
  public Object evaluate(EvalContext evalcontext, Object aobj[])
      throws Exception
  {
    if(aobj.length > 0)
    {
      boolean flag = aobj.length % 2 == 0;
      int i = flag ? aobj.length - 2 : aobj.length - 1;
      
      label0:
      {
        if(aobj[0] == null)
        {
          for(int l = 1; l <= i; l += 2)
          {
            boolean flag1 = false;
            try
            {
              flag1 = StringUtils.parseBoolean(aobj[l].toString(), false);
            }
            catch(Exception exception)
            {
              flag1 = false;
            }
            if(flag1)
            return aobj[l + 1];
          }

          break label0;
        }
        
        Object obj = aobj[0];
        for(int j = 1; j <= i; j += 2)
          if(Boolean.TRUE.equals(comparator.compare(obj, aobj[j], ComparisonOperator.EQUAL)))
            return aobj[j + 1];

      }
      return flag ? aobj[aobj.length - 1] : null;
    }
    return null;
  }
  
  @Override
  public boolean isStrict()
  {
    return strict;
  }
}
