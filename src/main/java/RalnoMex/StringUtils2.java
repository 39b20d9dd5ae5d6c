/*
 * Null-tolerant string comparisons and lookups, where null sorts before any string and two nulls
 * compare equal.
 */
package RalnoMex;

public class StringUtils2
{
  public static int compareIgnoreCase(String s1, String s2)
  {
    return (s1 == null ? (s2 == null ? 0 : -1) : (s2 == null ? 1 : String.CASE_INSENSITIVE_ORDER.compare(s1, s2)));
  }

  public static int compareCaseSensitive(String s1, String s2)
  {
    return (s1 == null ? (s2 == null ? 0 : -1) : (s2 == null ? 1 : s1.compareTo(s2)));
  }

  public static boolean equalsIgnoreCase(String s1, String s2)
  {
    return compareIgnoreCase(s1, s2) == 0;
  }

  public static boolean isEmpty(String str)
  {
    return(str == null || str.length() == 0);
  }

  /**
   * True for types that are neither numeric nor temporal; dt must be non-null.
   */
  public static boolean isNeither(DataType dt)
  {
    return (!dt.isNumeric() && !dt.isTemporal());
  }

  /**
   * Case-insensitive by default, delegating to containsStringMatching.
   */
  public static boolean containsString(String[] strs, String str)
  {
    return containsStringMatching(strs, str, true);
  }

  public static boolean containsStringMatching(String[] strs, String str, boolean caseIgnore)
  {
    // A null array or search string gives false; null entries never match in either mode.
    if(strs == null || str == null)
      return false;

    for(String s : strs)
    {
      boolean match = caseIgnore ? equalsIgnoreCase(s, str) : (s == null ? false : s.equals(str));
      if(match)
        return true;
    }
    return false;
  }
}
