package RalnoMex;

import java.util.Vector;

/**
 * The columns of a table, found by name case aside.
 */
public class ColumnSet implements TableCriteria
{
	private Vector<ColumnDefinition> columns = new Vector<ColumnDefinition>();

	public Vector<ColumnDefinition> getColumns()
	{
		return columns;
	}

	public void add(ColumnDefinition column)
	{
		column.setIndex(columns.size());
		columns.addElement(column);
	}

	public int size()
	{
		return columns.size();
	}

	public boolean isEmpty()
	{
		return columns.isEmpty();
	}

	/**
	 * The position of the column with the name, else of the one with the alias when given; -1 when none.
	 */
	public int indexOf(String name, String alias)
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.elementAt(i).getName().equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return alias == null || alias.equalsIgnoreCase(name) ? -1 : indexOf(alias, null);
	}

	@Override
	public ColumnDefinition getColumn(String name)
	{
		return get(name);
	}

	public ColumnDefinition get(String name)
	{
		int index = indexOf(name, null);
		return index < 0 ? null : columns.elementAt(index);
	}

	public boolean contains(String name, String alias)
	{
		return indexOf(name, alias) >= 0;
	}
}
