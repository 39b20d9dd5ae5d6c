package RalnoMex;

import java.util.Hashtable;

/**
 * The key columns of a join's first table, each with the columns of the second that it equals, and the
 * dialect the second table's filter is written in.
 */
public class JoinMap extends Hashtable<JoinColumn, ColumnGroup>
{
	private Dialect dialect;

	public JoinMap(Dialect dialect)
	{
		this.dialect = dialect;
	}

	public Dialect getDialect()
	{
		return dialect;
	}
}
