/*
 * Implements the SQL ASCII function, taking exactly one argument and returning the code of its
 * first character as an INTEGER, or null for a null argument.
 */
package RalnoMex;

import java.sql.Types;

public class AsciiFunction extends MathFunction {
  public AsciiFunction() {
    super("ASCII", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArguments(args);
    if (isNull(args[0])) return null;
    String str = converter.asString(args[0], "\0");
    // An empty string yields 0; for example "Ab" yields 65, the code of 'A'.
    int res = str.length() > 0 ? str.charAt(0) : 0;
    return Integer.valueOf(res);
  }
}
