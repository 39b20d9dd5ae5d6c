package RalnoMex;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

/**
 * Runs SQL on a connection (SqlExecutor); a query's rows are the result set, a change gives its update
 * count and the keys of the rows it wrote.
 */
public class GoogleSheetsStatement implements Statement
{
	protected GoogleSheetsConnection connection;
	protected GoogleSheetsResultSet result;
	protected GoogleSheetsResultSet keys;
	protected int updateCount = -1;
	protected Vector<Object> batch = new Vector<Object>();
	private boolean closed;
	private int maxRows;

	public GoogleSheetsStatement(GoogleSheetsConnection connection)
	{
		this.connection = connection;
	}

	protected void checkOpen() throws SQLException
	{
		if (closed)
		{
			throw SqlHelper.createException("The statement is closed.");
		}
		connection.checkOpen();
	}

	/**
	 * Runs the statement: true when it gives rows (the result), false when it changed rows.
	 */
	protected boolean run(String sql, Object[] parameters) throws SQLException
	{
		GoogleSheetsResultSet rows;
		try
		{
			rows = SqlExecutor.execute(sql, connection.getConfig(), parameters, maxRows, this);
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
		result = rows.getUpdateCount() < 0 ? rows : null;
		keys = rows.getUpdateCount() < 0 ? null : rows;
		updateCount = rows.getUpdateCount();
		return result != null;
	}

	protected ResultSet query(String sql, Object[] parameters) throws SQLException
	{
		checkOpen();
		if (!run(sql, parameters))
		{
			throw SqlHelper.createException("The statement gives no rows.");
		}
		return result;
	}

	protected int update(String sql, Object[] parameters) throws SQLException
	{
		checkOpen();
		if (run(sql, parameters))
		{
			throw SqlHelper.createException("The statement gives rows: run it with executeQuery.");
		}
		return updateCount;
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException
	{
		return query(sql, new Object[0]);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException
	{
		return update(sql, new Object[0]);
	}

	@Override
	public void close() throws SQLException
	{
		closed = true;
	}

	@Override
	public int getMaxFieldSize() throws SQLException
	{
		return 0;
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException
	{
	}

	@Override
	public int getMaxRows() throws SQLException
	{
		return maxRows;
	}

	@Override
	public void setMaxRows(int max) throws SQLException
	{
		maxRows = max;
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
	}

	@Override
	public int getQueryTimeout() throws SQLException
	{
		return 0;
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException
	{
	}

	@Override
	public void cancel() throws SQLException
	{
		throw SqlHelper.notSupported("cancel");
	}

	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException
	{
	}

	@Override
	public void setCursorName(String name) throws SQLException
	{
		throw SqlHelper.notSupported("setCursorName");
	}

	@Override
	public boolean execute(String sql) throws SQLException
	{
		checkOpen();
		return run(sql, new Object[0]);
	}

	@Override
	public ResultSet getResultSet() throws SQLException
	{
		return result;
	}

	@Override
	public int getUpdateCount() throws SQLException
	{
		return updateCount;
	}

	@Override
	public boolean getMoreResults() throws SQLException
	{
		result = null;
		updateCount = -1;
		return false;
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		return ResultSet.FETCH_FORWARD;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException
	{
	}

	@Override
	public int getFetchSize() throws SQLException
	{
		return 0;
	}

	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		return ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public int getResultSetType() throws SQLException
	{
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public void addBatch(String sql) throws SQLException
	{
		batch.addElement(sql);
	}

	@Override
	public void clearBatch() throws SQLException
	{
		batch.clear();
	}

	@Override
	public int[] executeBatch() throws SQLException
	{
		try
		{
			int[] counts = new int[batch.size()];
			for (int i = 0; i < counts.length; i++)
			{
				counts[i] = update((String) batch.elementAt(i), new Object[0]);
			}
			return counts;
		}
		finally
		{
			batch.clear();
		}
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException
	{
		result = null;
		updateCount = -1;
		return false;
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException
	{
		return keys != null ? keys : new GoogleSheetsResultSet(new String[0], new int[0], new Vector<Object[]>(), this);
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		return executeUpdate(sql);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
	{
		return executeUpdate(sql);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException
	{
		return executeUpdate(sql);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
	{
		return execute(sql);
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException
	{
		return execute(sql);
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException
	{
		return execute(sql);
	}

	@Override
	public int getResultSetHoldability() throws SQLException
	{
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException
	{
	}

	@Override
	public boolean isPoolable() throws SQLException
	{
		return false;
	}

	@Override
	public void closeOnCompletion() throws SQLException
	{
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException
	{
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return iface.cast(this);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
