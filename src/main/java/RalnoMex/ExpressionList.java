package RalnoMex;

import java.util.Vector;

/**
 * A list of expressions, as in IN (1, 2, 3).
 */
public class ExpressionList<T> extends SelectColumn
{
	private Vector<T> items = new Vector<T>();

	public ExpressionList()
	{
	}

	public ExpressionList(T[] items)
	{
		for (T item : items)
		{
			add(item);
		}
	}

	public void add(T item)
	{
		items.addElement(item);
	}

	public void addAll(ExpressionList<T> list)
	{
		items.addAll(list.getItems());
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public Vector<T> getItems()
	{
		return items;
	}

	@Override
	public String getColumnName()
	{
		return "list";
	}
}
