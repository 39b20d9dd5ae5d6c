package RalnoMex;

/**
 * A row read from a source, its fields by name.
 */
public interface RowData
{
	FieldValue get(String field);
}
