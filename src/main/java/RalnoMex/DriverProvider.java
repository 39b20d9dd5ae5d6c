package RalnoMex;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * A database reached through its JDBC driver: the connection's cache database (AutoCache, CacheDriver,
 * CacheConnection). createDriver gives the provider a connection uses; store replaces a table of the cache
 * with the rows a SELECT read, creating it on first use.
 */
public abstract class DriverProvider
{
	public abstract DriverProvider createDriver();

	public abstract Connection connect(String url) throws ApiException;

	public void store(String url, String table, ColumnMetadata[] columns, Vector<Object[]> rows) throws ApiException
	{
		try (Connection cache = connect(url))
		{
			String quote = cache.getMetaData().getIdentifierQuoteString().trim();
			String name = quote + table.replace(quote, quote + quote) + quote;
			StringBuilder create = new StringBuilder();
			StringBuilder values = new StringBuilder();
			for (ColumnMetadata column : columns)
			{
				int type = column.getType();
				boolean plain = type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT || type == Types.DOUBLE || type == Types.DECIMAL
					|| type == Types.BOOLEAN || type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
				create.append(create.length() == 0 ? "" : ", ").append(quote + column.getColumnName().replace(quote, quote + quote) + quote).append(' ')
					.append(plain ? JDBCType.valueOf(type == Types.DECIMAL ? Types.DOUBLE : type).getName() : "VARCHAR(" + Math.max(column.getLength(), 4000) + ")");
				values.append(values.length() == 0 ? "?" : ", ?");
			}
			try (Statement statement = cache.createStatement())
			{
				statement.execute("DROP TABLE IF EXISTS " + name);
				statement.execute("CREATE TABLE " + name + " (" + create + ")");
			}
			try (PreparedStatement insert = cache.prepareStatement("INSERT INTO " + name + " VALUES (" + values + ")"))
			{
				for (Object[] row : rows)
				{
					for (int i = 0; i < row.length; i++)
					{
						insert.setObject(i + 1, row[i]);
					}
					insert.addBatch();
				}
				insert.executeBatch();
			}
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.sqlError("The table [{0}] could not be stored in the cache database: {1}", table, ex.getMessage());
		}
	}
}
