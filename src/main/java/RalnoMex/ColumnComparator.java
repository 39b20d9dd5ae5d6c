/*
 * Comparator over SortItem values that casts each object and delegates to compareItems and keyOf;
 * here every pair compares as 0 and every key is null.
 */
package RalnoMex;

public class ColumnComparator extends ComparatorBase {
	public ColumnComparator() {
		super(new SortItem[0]);
	}
	
	public SortItem[] getItems() {
		return items.toArray(new SortItem[items.size()]);
	}
	
	public int compareItems(SortItem first, SortItem second) {
		return 0;
	}

	protected String keyOf(SortItem column) {
		return null;
	}
	
	@Override
	protected String getKey(Object item) {
		SortItem column = (SortItem)item;
		return keyOf(column);
	}
	
	@Override
	public int compare(Object x, Object y) {
		SortItem first = (SortItem)x;
		SortItem second = (SortItem)y;
		return compareItems(first, second);
	}
}
