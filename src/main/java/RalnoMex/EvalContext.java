package RalnoMex;

import java.util.Hashtable;
import java.util.Locale;

/**
 * What the expressions of a query are evaluated with: its columns, its comparator and converter, its
 * connection and locale, and the variables of the row being evaluated (clearVariables ends the row).
 */
public class EvalContext implements Context
{
	private ColumnMetadata[] columns;
	private Session session;
	private ComparisonHandler comparator;
	private ValueConverter converter;
	private Hashtable<String, Object> variables = new Hashtable<String, Object>();

	public EvalContext(QueryNode query, ColumnMetadata[] columns, Session session)
	{
		this.columns = columns;
		this.session = session;
		this.comparator = new ComparisonEvaluator(query);
		this.converter = new ValueConverter(query);
	}

	public ComparisonHandler getComparator()
	{
		return comparator;
	}

	public ValueConverter getConverter()
	{
		return converter;
	}

	/**
	 * The column with the name (and the table or its alias, when the name has one), or null.
	 */
	public ColumnMetadata findColumn(QualifiedName name)
	{
		for (ColumnMetadata column : columns)
		{
			if (column.getColumnName().equalsIgnoreCase(name.getName())
				&& (!name.isQualified() || name.getTable().getName().equalsIgnoreCase(column.getTableName())))
			{
				return column;
			}
		}
		return null;
	}

	public Session getSession()
	{
		return session;
	}

	public Locale getLocale()
	{
		return Locale.getDefault();
	}

	public Object getVariable(String name)
	{
		return variables.get(name);
	}

	public void setVariable(String name, Object value)
	{
		variables.put(name, value);
	}

	/**
	 * Ends the row's variables; those that hold a resource let it go.
	 */
	public void clearVariables() throws Exception
	{
		for (Object value : variables.values())
		{
			if (value instanceof AutoCloseable)
			{
				((AutoCloseable) value).close();
			}
		}
		variables.clear();
	}
}
