package RalnoMex;

import java.sql.SQLException;

/**
 * The rows of a query on the connection's store, read forward.
 */
public class RowCursor
{
	private GoogleSheetsResultSet rows;

	public RowCursor(GoogleSheetsResultSet rows)
	{
		this.rows = rows;
	}

	public int getRowCount()
	{
		return rows.getRowCount();
	}

	public int getColumnCount() throws ApiException
	{
		try
		{
			return rows.getMetaData().getColumnCount();
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}

	public String getColumnName(int column) throws ApiException
	{
		try
		{
			return rows.getMetaData().getColumnName(column);
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}

	public boolean next() throws ApiException
	{
		try
		{
			return rows.next();
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}

	public int findColumn(String name) throws ApiException
	{
		try
		{
			return rows.findColumn(name);
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}

	public String getString(int column) throws ApiException
	{
		try
		{
			return rows.getString(column);
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}
}
