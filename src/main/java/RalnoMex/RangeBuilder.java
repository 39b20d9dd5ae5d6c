package RalnoMex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads the values of a table's range and gives the range where rows added to it begin: the row after
 * the last one that holds values, over the range's columns, open at the end.
 */
public class RangeBuilder
{
	public CellRange resolve(RequestContext context, ConnectionConfig config, Dataset dataset, CellRange range) throws ApiException
	{
		RequestParams params = new RequestParams("https://sheets.googleapis.com/v4/spreadsheets/" + SheetsUtil.getSpreadsheetId(dataset)
			+ "/values/" + SheetsUtil.buildRangeReference(dataset, range));
		params.put("majorDimension", "ROWS");
		SheetsUtil.addApiKeyParam(config, params);
		JsonObject reply = SheetsUtil.buildRequest(context, config, params.toString()).send().getAsJsonObject();
		String read = reply.get("range").getAsString();
		int next = Math.max(new CellRange(read.substring(read.lastIndexOf('!') + 1)).getStartRow(), 1);
		JsonElement values = reply.get("values");
		if (values != null)
		{
			next += values.getAsJsonArray().size();
		}
		return new CellRange(range.getSheetName(), next, range.getColumns(), 0);
	}
}
