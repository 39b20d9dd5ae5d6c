package RalnoMex;

/**
 * What the expressions of a query are evaluated with: its columns, its comparator and converter, its connection.
 */
public class EvalContext
{
	private ColumnMetadata[] columns;
	private Session session;
	private ComparisonHandler comparator;
	private ValueConverter converter;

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
}
