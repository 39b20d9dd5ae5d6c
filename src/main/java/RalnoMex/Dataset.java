package RalnoMex;

/**
 * A table the connection lists: the row sys_tables gave for it (TableName, other:SpreadsheetID,
 * other:sheetID, other:SheetName, other:Range, ...).
 */
public class Dataset
{
	private ResponseBuilder row;

	public Dataset(ResponseBuilder row)
	{
		this.row = row;
	}

	public String getName()
	{
		return row.get("TableName");
	}

	public String getProperty(String name)
	{
		return row.get(name);
	}
}
