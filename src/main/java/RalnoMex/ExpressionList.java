package RalnoMex;

import java.util.Vector;

/**
 * A list of expressions, as in IN (1, 2, 3).
 */
public class ExpressionList<T> extends SelectColumn
{
	private Vector<T> items = new Vector<T>();

	public void add(T item)
	{
		items.addElement(item);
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
