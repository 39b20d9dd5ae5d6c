package RalnoMex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Helpers for the rows a statement changes.
 */
public class RowUtil
{
	/**
	 * The rows the requester reads for the model, a map of column name to text each.
	 */
	public static HashMap[] fetchRows(QueryModel model, RowRequester requester) throws ApiException
	{
		GoogleSheetsResultSet rows = requester.request();
		Vector<HashMap> result = new Vector<HashMap>();
		try
		{
			while (rows.next())
			{
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++)
				{
					row.put(rows.getMetaData().getColumnName(i), rows.getString(i));
				}
				result.addElement(row);
			}
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.wrap(ex);
		}
		return result.toArray(new HashMap[result.size()]);
	}

	/**
	 * The numbers without repeats, in their order.
	 */
	public static ArrayList<Integer> distinct(ArrayList<Integer> numbers)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (Integer number : numbers)
		{
			if (!result.contains(number))
			{
				result.add(number);
			}
		}
		return result;
	}
}
