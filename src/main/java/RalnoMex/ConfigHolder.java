/*
 * Declares get and set access for a data type and column definition, plus setters for a column
 * name and group-by columns.
 */
package RalnoMex;

import java.util.List;

public interface ConfigHolder {
	DataType getDataType();

	ColumnDefinition getColumn();

	void setDataType(DataType dataType);

	void setColumn(ColumnDefinition column);

	void setColumnName(String columnName);

	void setGroupByColumns(List<String> groupByColumns);
}
