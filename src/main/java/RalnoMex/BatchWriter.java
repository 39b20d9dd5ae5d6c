package RalnoMex;

import java.util.Vector;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The values of rows to write to a range: each value goes to its column's place in the range.
 * getValues gives them as the body of a values request.
 */
public class BatchWriter
{
	private CellRange range;
	private Vector<Vector<String>> rows = new Vector<Vector<String>>();

	public BatchWriter(ConnectionConfig connection, Dataset dataset, CellRange range)
	{
		this.range = range;
	}

	public void setValue(ColumnDefinition column, int row, String value) throws ApiException
	{
		int position = SheetsUtil.getOrdinal(column) - Math.max(range.getStartColumn(), 1);
		while (rows.size() <= row)
		{
			rows.addElement(new Vector<String>());
		}
		Vector<String> cells = rows.elementAt(row);
		while (cells.size() <= position)
		{
			cells.addElement(null);
		}
		cells.setElementAt(value, position);
	}

	public String getValues()
	{
		JsonArray values = new JsonArray();
		for (Vector<String> cells : rows)
		{
			JsonArray line = new JsonArray();
			for (String cell : cells)
			{
				line.add(cell == null ? JsonNull.INSTANCE : new JsonPrimitive(cell));
			}
			values.add(line);
		}
		JsonObject body = new JsonObject();
		body.addProperty("majorDimension", "ROWS");
		body.add("values", values);
		return body.toString();
	}
}
