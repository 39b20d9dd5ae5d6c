package RalnoMex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The values a statement gives its table's columns (lower-case column name to its value): the values of
 * an UPDATE's SET, and the column = value comparisons its condition joins with AND.
 */
public class ValueCache
{
	private Hashtable<String, ColumnInfo> values = new Hashtable<String, ColumnInfo>();
	private SqlStatement statement;
	private StatementType type;
	private ColumnSet columns;

	public Hashtable<String, ColumnInfo> getValues()
	{
		return values;
	}

	public void setStatement(SqlStatement statement)
	{
		this.statement = statement;
	}

	public void setType(StatementType type)
	{
		this.type = type;
	}

	/**
	 * Takes the values the statement gives the columns.
	 */
	public void setColumns(ColumnSet columns)
	{
		this.columns = columns;
		values.clear();
		if (type == StatementType.UPDATE && !statement.getValues().isEmpty())
		{
			Vector<SelectColumn> row = statement.getValues().firstElement();
			for (int i = 0; i < row.size(); i++)
			{
				put(statement.getColumns().elementAt(i), row.elementAt(i));
			}
		}
		collect(statement.getCondition());
	}

	private void collect(Identifier condition)
	{
		if (condition instanceof LogicalCondition && ((LogicalCondition) condition).getOperator() == LogicalCondition.Operator.AND)
		{
			collect(((LogicalCondition) condition).getLeft());
			collect(((LogicalCondition) condition).getRight());
		}
		else if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getComparison() == ComparisonOperator.EQUAL
			&& ((ComparisonCondition) condition).getLeft() instanceof ColumnReference)
		{
			put((SelectColumn) ((ComparisonCondition) condition).getLeft(), ((ComparisonCondition) condition).getRight());
		}
	}

	private void put(SelectColumn column, Identifier value)
	{
		if (value instanceof Literal)
		{
			String name = column.getColumnName();
			values.put(name.toLowerCase(), new ColumnInfo(name, SqlExecutor.toText(((Literal) value).getValue()), ComparisonOperator.EQUAL,
				columns.get(name)));
		}
	}

	public void reset()
	{
		values.clear();
	}
}
