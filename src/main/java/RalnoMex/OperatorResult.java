package RalnoMex;

import java.util.Vector;

/**
 * The windows a stream operator made, in time order: each from its start (included) to its end (not
 * included), with its values in time order.
 */
public class OperatorResult
{
  private Vector<long[]> bounds = new Vector<long[]>();
  private Vector<Vector<Object>> values = new Vector<Vector<Object>>();

  void add(long start, long end, Vector<Object> windowValues)
  {
    bounds.addElement(new long[] { start, end });
    values.addElement(windowValues);
  }

  public int size()
  {
    return bounds.size();
  }

  public long getStart(int index)
  {
    return bounds.elementAt(index)[0];
  }

  public long getEnd(int index)
  {
    return bounds.elementAt(index)[1];
  }

  public Vector<Object> getValues(int index)
  {
    return values.elementAt(index);
  }

  /**
   * One line for each window: [start, end) and its values.
   */
  @Override
  public String toString()
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < size(); i++)
    {
      text.append("[").append(getStart(i)).append(", ").append(getEnd(i)).append(") ").append(getValues(i)).append('\n');
    }
    return text.toString();
  }
}
