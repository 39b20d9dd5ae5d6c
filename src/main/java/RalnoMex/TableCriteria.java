package RalnoMex;

/**
 * The columns of a table that a condition sent to its read may name.
 */
public interface TableCriteria
{
	ColumnDefinition getColumn(String name);
}
