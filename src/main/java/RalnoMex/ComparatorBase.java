package RalnoMex;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A list of items that sorts itself with its own compare; names compare case aside, null first.
 */
public abstract class ComparatorBase implements Comparator<Object>
{
	protected Vector<Object> items;

	public ComparatorBase(Object[] items)
	{
		this.items = new Vector<Object>(Arrays.asList(items));
	}

	public void add(Object item)
	{
		items.addElement(item);
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getElement(int i)
	{
		return items.elementAt(i);
	}

	/**
	 * Sorts the items; items that compare equal keep their order.
	 */
	public void sort()
	{
		Collections.sort(items, this);
	}

	protected int compareStrings(String first, String second)
	{
		return first == null ? (second == null ? 0 : -1) : second == null ? 1 : String.CASE_INSENSITIVE_ORDER.compare(first, second);
	}

	/**
	 * The key an item is known by.
	 */
	protected String getKey(Object item)
	{
		return null;
	}

	/**
	 * The value of one of an item's fields (CatalogName, TableName, ...).
	 */
	protected String getKeyValue(Object item, String key)
	{
		return getKey(item);
	}
}
