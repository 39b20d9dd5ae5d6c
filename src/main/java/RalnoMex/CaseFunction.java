/*
 * Evaluates a CASE expression. args[0] is the operand, then come when/then pairs, and an optional
 * else comes last. With a null operand, each when value is parsed as a boolean. Otherwise each
 * when value is compared for equality with the operand. The first match returns its paired value.
 * With no match, the result is the else value or null.
 */
package RalnoMex;

public class CaseFunction extends MathFunction
{
  private static ComparisonEvaluator comparator = new ComparisonEvaluator(null);
  private boolean strict;

  public CaseFunction()
  {
    this(false);
  }

  public CaseFunction(boolean strict)
  {
    super("CASE", -99, 1, 255);
    this.strict = strict;
  }

  @Override
  public Object evaluate(EvalContext context, Object args[])
      throws Exception
  {
    if(args.length > 0)
    {
      // An even count means a trailing else. With 6 args (operand, two pairs, else) or 5 args (no
      // else), i is 4, so when values are read at 1 and 3.
      boolean hasElse = args.length % 2 == 0;
      int i = hasElse ? args.length - 2 : args.length - 1;
      
      label0:
      {
        if(args[0] == null)
        {
          for(int l = 1; l <= i; l += 2)
          {
            boolean matched = false;
            try
            {
              // A when value that fails to parse counts as no match rather than ending evaluation.
              matched = StringUtils.parseBoolean(args[l].toString(), false);
            }
            catch(Exception exception)
            {
              matched = false;
            }
            if(matched)
            return args[l + 1];
          }

          break label0;
        }
        
        Object obj = args[0];
        for(int j = 1; j <= i; j += 2)
          if(Boolean.TRUE.equals(comparator.compare(obj, args[j], ComparisonOperator.EQUAL)))
            return args[j + 1];

      }
      return hasElse ? args[args.length - 1] : null;
    }
    return null;
  }
  
  @Override
  public boolean isStrict()
  {
    return strict;
  }
}
