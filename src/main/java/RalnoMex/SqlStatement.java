package RalnoMex;

import java.util.Vector;

/**
 * A parsed SQL statement: its kind, table, columns, condition (WHERE), order and limit, and for
 * INSERT ... SELECT and a derived table (FROM (SELECT ...) alias) the statement that gives the rows;
 * a SELECT's GROUP BY, HAVING and JOINs, each JOIN a statement of its table, alias and ON condition. It also serves as its own update, delete,
 * insert and limit clause.
 */
public class SqlStatement extends QueryNode
{
	private StatementType type;
	private String sql;
	private String table;
	private String tableAlias;
	private ColumnList<SelectColumn> columns = new ColumnList<SelectColumn>();
	private Condition condition;
	private String criteria;
	private OptionSet options = new OptionSet();
	private Vector<OrderByItem> orderBy = new Vector<OrderByItem>();
	private int parameterCount;
	private SqlStatement source;
	private Vector<Vector<SelectColumn>> values = new Vector<Vector<SelectColumn>>();
	private int offset;
	private int count = -1;
	private Vector<SelectColumn> groupBy = new Vector<SelectColumn>();
	private Condition having;
	private Vector<SqlStatement> joins = new Vector<SqlStatement>();
	private boolean outer;

	public SqlStatement(StatementType type, String sql)
	{
		this.type = type;
		this.sql = sql;
	}

	public StatementType getType()
	{
		return type;
	}

	public String getSql()
	{
		return sql;
	}

	public String getTable()
	{
		return table;
	}

	public void setTable(String table)
	{
		this.table = table;
	}

	public String getTableAlias()
	{
		return tableAlias;
	}

	public void setTableAlias(String tableAlias)
	{
		this.tableAlias = tableAlias;
	}

	public ColumnList<SelectColumn> getColumns()
	{
		return columns;
	}

	public Condition getCondition()
	{
		return condition;
	}

	public void setCondition(Condition condition)
	{
		this.condition = condition;
	}

	/**
	 * The text of the WHERE condition, as it was written.
	 */
	public String getCriteria()
	{
		return criteria;
	}

	public void setCriteria(String criteria)
	{
		this.criteria = criteria;
	}

	/**
	 * The values the WHERE gives the inputs of the table's script.
	 */
	public OptionSet getOptions()
	{
		return options;
	}

	public Vector<OrderByItem> getOrderBy()
	{
		return orderBy;
	}

	/**
	 * The number of ? in the statement.
	 */
	public int getParameterCount()
	{
		return parameterCount;
	}

	public void setParameterCount(int parameterCount)
	{
		this.parameterCount = parameterCount;
	}

	public SqlStatement getSource()
	{
		return source;
	}

	public void setSource(SqlStatement source)
	{
		this.source = source;
	}

	/**
	 * The rows of values of an INSERT ... VALUES, in the order of its columns.
	 */
	public Vector<Vector<SelectColumn>> getValues()
	{
		return values;
	}

	public int getOffset()
	{
		return offset;
	}

	/**
	 * The number of rows asked for (LIMIT), -1 for all.
	 */
	public int getCount()
	{
		return count;
	}

	public void setLimit(int count, int offset)
	{
		this.count = count;
		this.offset = offset;
	}

	public Vector<SelectColumn> getGroupBy()
	{
		return groupBy;
	}

	public Condition getHaving()
	{
		return having;
	}

	public void setHaving(Condition having)
	{
		this.having = having;
	}

	public Vector<SqlStatement> getJoins()
	{
		return joins;
	}

	/**
	 * True for a LEFT JOIN: the rows of the tables before it that match no row of its table are kept.
	 */
	public boolean isOuter()
	{
		return outer;
	}

	public void setOuter(boolean outer)
	{
		this.outer = outer;
	}
}
