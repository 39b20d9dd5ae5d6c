package RalnoMex;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * An operator of a stream query written as a call Name(unit, size): unit millisecond, second, minute, hour
 * or day, size a whole number of them. It puts each timed value in the window of that length it falls in;
 * the windows follow each other from 1970 on, without gaps or overlap (kind 3, a tumbling window).
 */
abstract class WindowOperatorBase
{
  private String name;
  private long length;

  protected WindowOperatorBase(FunctionCall call, ColumnContext context, int kind, String name) throws Exception
  {
    this.name = name;
    Vector<Identifier> args = call.getArguments();
    if (!name.equalsIgnoreCase(call.getColumnName()) || args.size() != 2 || !(args.elementAt(0) instanceof SelectColumn)
      || !(args.elementAt(1) instanceof Literal) || !(((Literal) args.elementAt(1)).getValue() instanceof Number))
    {
      throw new ParseException(name + " is written " + name + "(unit, size).");
    }
    long unit = unitLength(((SelectColumn) args.elementAt(0)).getColumnName());
    Number size = (Number) ((Literal) args.elementAt(1)).getValue();
    if (size.doubleValue() != size.longValue() || size.longValue() <= 0)
    {
      throw new ParseException("The size of " + name + " must be a whole number above 0: " + size + ".");
    }
    this.length = unit * size.longValue();
  }

  private long unitLength(String unit)
  {
    String[] units = { "millisecond", "second", "minute", "hour", "day" };
    long[] lengths = { 1, 1000, 60000, 3600000, 86400000 };
    for (int i = 0; i < units.length; i++)
    {
      if (units[i].equalsIgnoreCase(unit))
      {
        return lengths[i];
      }
    }
    throw new ParseException("The unit of " + name + " must be millisecond, second, minute, hour or day: " + unit + ".");
  }

  protected OperatorResult evaluate(OperatorStats stats) throws Exception
  {
    TreeMap<Long, TreeMap<Long, Vector<Object>>> windows = new TreeMap<Long, TreeMap<Long, Vector<Object>>>();
    for (int i = 0; i < stats.times.size(); i++)
    {
      long time = stats.times.elementAt(i);
      long start = Math.floorDiv(time, length) * length;
      TreeMap<Long, Vector<Object>> window = windows.computeIfAbsent(start, s -> new TreeMap<Long, Vector<Object>>());
      window.computeIfAbsent(time, t -> new Vector<Object>()).addElement(stats.values.elementAt(i));
    }
    OperatorResult result = new OperatorResult();
    for (Map.Entry<Long, TreeMap<Long, Vector<Object>>> window : windows.entrySet())
    {
      Vector<Object> values = new Vector<Object>();
      for (Vector<Object> atTime : window.getValue().values())
      {
        values.addAll(atTime);
      }
      result.add(window.getKey(), window.getKey() + length, values);
    }
    return result;
  }
}
