/*
 * Sorted map keyed by ColumnState with a shared comparator: hidden columns come before visible
 * ones, then names are compared with StringUtils2.compareIgnoreCase, and definition names break
 * ties. Keys equal on all three count as one key, so a later put replaces the earlier value.
 */
package RalnoMex;

import java.util.Comparator;
import java.util.TreeMap;

class SortedEntryMap extends TreeMap<ColumnState, ColumnState>
{
	private static final EntryComparator COMPARATOR = new EntryComparator();

	public SortedEntryMap()
	{
		super(COMPARATOR);
	}

	static public class EntryComparator implements Comparator
	{
		public EntryComparator()
		{
		}

		public int compareEntries(ColumnState value1, ColumnState value2)
		{
			int r;

			if (value1.isHidden() == value2.isHidden())
			{
				r = StringUtils2.compareIgnoreCase(value1.getName(), value2.getName());

				if (r == 0)
					r = StringUtils2.compareIgnoreCase(value1.getDefinition().getName(), value2.getDefinition().getName());
			}
			else
				r = value1.isHidden() ? -1 : 1;
			return r;
		}

		@Override
		public int compare(Object obj1, Object obj2)
		{
			ColumnState value1 = (ColumnState) obj1;
			ColumnState value2 = (ColumnState) obj2;
			return compareEntries(value1, value2);
		}
	}
}
