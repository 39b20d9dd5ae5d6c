package RalnoMex;

import com.google.gson.JsonPrimitive;

/**
 * Helpers for the columns of a sheet.
 */
public class ColumnUtil
{
	/**
	 * The name of the row key column: PrimaryKeyIdentifier, else Id.
	 */
	public static String getRowKeyColumn(ConnectionConfig connection)
	{
		return StringUtils.orDefault(connection.getProperty("PrimaryKeyIdentifier"), "Id");
	}

	/**
	 * The letters of the column with the number counted from 0 (0 is A).
	 */
	public static String toColumnLetter(int column)
	{
		return CellRange.toColumnLetter(column + 1);
	}

	/**
	 * The A1 range of count records after the first offset ones (count below 1: all); records are rows
	 * when vertical, else columns.
	 */
	public static String buildRange(boolean vertical, int offset, int count)
	{
		if (vertical)
		{
			return "A" + (offset + 1) + ":ZZZ" + (count > 0 ? String.valueOf(offset + count) : "");
		}
		return toColumnLetter(offset) + "1:" + (count > 0 ? toColumnLetter(offset + count - 1) : "ZZZ");
	}

	/**
	 * The two Drive queries joined with and.
	 */
	public static String combine(String query, String other)
	{
		return StringUtils.isEmpty(query) ? other : StringUtils.isEmpty(other) ? query : query + " and " + other;
	}

	/**
	 * "name":value, followed by a comma; the value in quotes (JSON text) when quote is set.
	 */
	public static StringBuilder jsonProperty(String name, String value, boolean quote)
	{
		return new StringBuilder(jsonPair(name, value, quote)).append(",");
	}

	/**
	 * "name":value, the value in quotes (JSON text) when quote is set.
	 */
	public static String jsonPair(String name, String value, boolean quote)
	{
		return new JsonPrimitive(name) + ":" + (quote ? new JsonPrimitive(value).toString() : value);
	}
}
