/*
 * A comparator over SortKey items that treats every pair as equal and gives each item a null key.
 * The Object-typed overrides cast and delegate to the typed methods, so a non-SortKey argument
 * fails the cast.
 */
package RalnoMex;

public class SortKeyComparator extends ComparatorBase
{
  public SortKeyComparator()
  {
    super(new SortKey[0]);
  }

  public SortKey[] getItems()
  {
    return items.toArray(new SortKey[items.size()]);
  }

  public int compareItems(SortKey sortkey, SortKey sortkey1)
  {
    return 0;
  }

  protected String keyOfItem(SortKey sortkey)
  {
    return null;
  }

  @Override
  protected String getKey(Object obj)
  {
    return keyOfItem((SortKey)obj);
  }

  @Override
  public int compare(Object obj, Object obj1)
  {
    return compareItems((SortKey)obj, (SortKey)obj1);
  }
}
