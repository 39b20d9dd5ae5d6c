package RalnoMex;

/**
 * How a connection maps the types of its columns and results: a column's value and type as the driver
 * gives them, what a result column is, and the type with sizes a query asks for (CAST).
 */
public interface TypeMapper
{
	Object convertValue(ColumnMetadata column, RowSet row) throws Exception;

	DataType mapType(ColumnMetadata column) throws Exception;

	ResultInfo getInfo(ColumnMetadata column) throws Exception;

	boolean isEnabled() throws Exception;

	/**
	 * The type with the sizes given (null: the type's default).
	 */
	TypeDescriptor createDescriptor(int type, Object size, Object precision, Object scale) throws Exception;
}
