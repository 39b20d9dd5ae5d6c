/*
 * SQL CHARINDEX: searches for the first argument inside the second using the context locale,
 * starting at an optional third argument.
 */
package RalnoMex;

import java.sql.Types;

public class CharIndexFunction extends MathFunction
{
  public CharIndexFunction()
  {
    super("CHARINDEX", Types.INTEGER, 2, 3);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] values)
    throws Exception
  {
    checkArguments(values);
    if(isNull(values[0]) || isNull(values[1]))
      return null;

    String str = converter.asString(values[1], (String)null);
    String what = converter.asString(values[0], (String)null);

    // Null arguments give null, but an empty search or target string gives -1 without searching.
    if(str.length() == 0 || what.length() == 0)
      return -1;

    int pos = 0;

    if(values.length > 2)
    {
      // 0 is passed as the fallback and negatives clamp to 0; a start past the end, such as 5 on
      // "abc", returns -1.
      pos = StringUtils.toInt(converter.asString(values[2], (String)null), 0);
      pos = Math.max(pos, 0);
      if(pos > str.length())
        return -1;
    }
    return StringSearch.indexOf(context.getLocale(), str, what, pos);
  }
}
