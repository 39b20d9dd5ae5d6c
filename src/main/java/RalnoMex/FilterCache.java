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

	/**
	 * Takes the comparisons with values of the condition's ANDs on the columns the server filters by
	 * (other:filterable), whose operator is one the column supports (other:supportedoperators).
	 */
	public void collect(Identifier condition, ColumnSet columns)
	{
		if (condition instanceof LogicalCondition && ((LogicalCondition) condition).getOperator() == LogicalCondition.Operator.AND)
		{
			collect(((LogicalCondition) condition).getLeft(), columns);
			collect(((LogicalCondition) condition).getRight(), columns);
			return;
		}
		if (!(condition instanceof ComparisonCondition) || !(((ComparisonCondition) condition).getLeft() instanceof ColumnReference))
		{
			return;
		}
		ComparisonCondition comparison = (ComparisonCondition) condition;
		String name = ((ColumnReference) comparison.getLeft()).getColumnName();
		ColumnDefinition column = columns.get(name);
		if (column == null || !StringUtils.toBoolean(column.getProperty("other:filterable"), false)
			|| !RangeFactory.supportsOperator(column.getProperty("other:supportedoperators"), comparison.getComparison()))
		{
			return;
		}
		Operand left = new Operand();
		Operand right = new Operand();
		try
		{
			if (RangeFactory.resolveComparison(comparison, left, right, columns, comparison.getComparison(), "other:fieldname"))
			{
				filters.put(name.toLowerCase(), right.getValues() != null ? new ColumnInfo(name, right.getValues(), column)
					: new ColumnInfo(name, right.getValue(), comparison.getComparison(), column));
			}
		}
		catch (ApiException ex)
		{
			// a comparison the request cannot send is left to the engine
		}
	}
}
