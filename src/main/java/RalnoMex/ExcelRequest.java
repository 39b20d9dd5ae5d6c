package RalnoMex;

import java.util.Vector;

/**
 * The columns of a sheet table (googlesheetsadoListColumns): reads the first RowScanDepth records of
 * its range and gives a row a column: the row key first (unless IncludePrimaryKey is false), then the
 * header names (or the letters A, B, C; R1, R2 when Horizontal), with the type the records show
 * (TypeDetectionScheme=RowScan).
 */
public class ExcelRequest extends DocsRequest
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		HttpRequest values = prepareValues(context);
		ResponseBuilder[] rows = context.fetchAll(values, settings);
		Vector<String> names = values.getColumnNames();
		boolean scan = !StringUtils.equalsIgnoreCase(connection.getProperty("TypeDetectionScheme"), "None");
		int first = vertical ? Math.max(getCellRange().getStartColumn(), 1) : Math.max(getCellRange().getStartRow(), 1);
		for (int i = 0; i < names.size(); i++)
		{
			if (i == 0 && !connection.getBoolean("IncludePrimaryKey", true))
			{
				continue;
			}
			context.setValue("ColumnName", names.elementAt(i));
			context.setValue("DataType", i == 0 ? "int" : scan ? detectType(rows, names.elementAt(i)) : "string");
			context.setValue("IsKey", StringUtils.booleanToString(i == 0));
			context.setValue("IsReadOnly", StringUtils.booleanToString(i == 0));
			context.setValue("Description", "");
			context.setValue("other:ordinal", StringUtils.intToString(i + 1));
			if (i > 0)
			{
				context.setValue("other:absoluteOrdinal", StringUtils.intToString(first + i - 1));
			}
			context.addRow();
		}
	}

	/**
	 * int, double or boolean when every value the records hold for the column is one, else string.
	 */
	static String detectType(ResponseBuilder[] rows, String column)
	{
		boolean integers = true;
		boolean numbers = true;
		boolean booleans = true;
		boolean any = false;
		for (ResponseBuilder row : rows)
		{
			String value = row.get(column);
			if (StringUtils.isEmpty(value))
			{
				continue;
			}
			any = true;
			integers = integers && value.matches("-?[0-9]{1,9}");
			numbers = numbers && value.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?");
			booleans = booleans && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
		}
		if (!any)
		{
			return "string";
		}
		return integers ? "int" : numbers ? "double" : booleans ? "boolean" : "string";
	}
}
