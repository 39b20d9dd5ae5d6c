package RalnoMex;

import java.util.Arrays;

/**
 * Utility methods for filling arrays.
 */
public abstract class ArrayFills
{
  /**
   * Fills the given {@code short} array with the value 1024.
   *
   * @param dest a non-null reference to an array of {@code short} values.
   */
  public static final void fillDefault(short[] dest)
  {
    // Every element becomes 1024. A zero-length array is left unchanged.
    Arrays.fill(dest, (short) 1024);
  }
}
