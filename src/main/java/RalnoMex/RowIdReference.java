package RalnoMex;

/**
 * The whole row: * in a select list, or table.*.
 */
public class RowIdReference extends ColumnReference
{
	public RowIdReference(String table)
	{
		super(table, "*");
	}
}
