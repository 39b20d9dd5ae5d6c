package RalnoMex;

import java.util.List;

public interface ConfigHolder {
	ConfigReader.DataType getDataType();

	ColumnDefinition getColumn();

	void setDataType(ConfigReader.DataType dataType);

	void setColumn(ColumnDefinition column);

	void setColumnName(String columnName);

	void setGroupByColumns(List<String> groupByColumns);
}
