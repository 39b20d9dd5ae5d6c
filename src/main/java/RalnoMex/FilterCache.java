package RalnoMex;

import java.util.Hashtable;

/**
 * The conditions of a statement that an operation can send with its request (lower-case column name to its condition).
 */
public class FilterCache
{
	private Hashtable<String, ColumnInfo> filters = new Hashtable<String, ColumnInfo>();

	public Hashtable<String, ColumnInfo> getFilters()
	{
		return filters;
	}
}
