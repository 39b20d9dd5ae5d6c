package RalnoMex;

import java.util.Vector;

/**
 * What a stream operator is given: timed values (milliseconds since 1970), in any order.
 */
public class OperatorStats
{
  Vector<Long> times = new Vector<Long>();
  Vector<Object> values = new Vector<Object>();

  public void add(long time, Object value)
  {
    times.addElement(time);
    values.addElement(value);
  }
}
