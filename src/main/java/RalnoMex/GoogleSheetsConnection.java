package RalnoMex;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection over the driver's connection object (ConnectionConfig). The driver has no
 * transactions: every statement is committed as it runs.
 */
public class GoogleSheetsConnection implements Connection
{
	private ConnectionConfig config;
	private String url;
	private boolean closed;
	private Properties clientInfo = new Properties();

	public GoogleSheetsConnection(ConnectionConfig config, String url)
	{
		this.config = config;
		this.url = url;
	}

	public ConnectionConfig getConfig()
	{
		return config;
	}

	public String getURL()
	{
		return url;
	}

	void checkOpen() throws SQLException
	{
		if (closed)
		{
			throw SqlHelper.createException("The connection is closed.");
		}
	}

	@Override
	public Statement createStatement() throws SQLException
	{
		checkOpen();
		return new GoogleSheetsStatement(this);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		checkOpen();
		return new GoogleSheetsPreparedStatement(this, sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		throw SqlHelper.notSupported("prepareCall");
	}

	@Override
	public String nativeSQL(String sql) throws SQLException
	{
		return sql;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		checkOpen();
	}

	@Override
	public boolean getAutoCommit() throws SQLException
	{
		return true;
	}

	@Override
	public void commit() throws SQLException
	{
		checkOpen();
	}

	@Override
	public void rollback() throws SQLException
	{
		checkOpen();
	}

	@Override
	public void close() throws SQLException
	{
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException
	{
		checkOpen();
		return new GoogleSheetsDatabaseMetaData(this);
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException
	{
		checkOpen();
	}

	@Override
	public boolean isReadOnly() throws SQLException
	{
		return config.getBoolean("Readonly", false);
	}

	@Override
	public void setCatalog(String catalog) throws SQLException
	{
		checkOpen();
	}

	@Override
	public String getCatalog() throws SQLException
	{
		return config.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException
	{
		checkOpen();
	}

	@Override
	public int getTransactionIsolation() throws SQLException
	{
		return TRANSACTION_NONE;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException
	{
		checkOpen();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		throw SqlHelper.notSupported("prepareCall");
	}

	@Override
	public java.util.Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return new java.util.HashMap<String, Class<?>>();
	}

	@Override
	public void setTypeMap(java.util.Map<String, Class<?>> map) throws SQLException
	{
		throw SqlHelper.notSupported("setTypeMap");
	}

	@Override
	public void setHoldability(int holdability) throws SQLException
	{
		checkOpen();
	}

	@Override
	public int getHoldability() throws SQLException
	{
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public Savepoint setSavepoint() throws SQLException
	{
		throw SqlHelper.notSupported("setSavepoint");
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException
	{
		throw SqlHelper.notSupported("setSavepoint");
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException
	{
		throw SqlHelper.notSupported("rollback");
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		throw SqlHelper.notSupported("releaseSavepoint");
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		throw SqlHelper.notSupported("prepareCall");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		throw SqlHelper.notSupported("prepareStatement");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		throw SqlHelper.notSupported("prepareStatement");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		throw SqlHelper.notSupported("prepareStatement");
	}

	@Override
	public Clob createClob() throws SQLException
	{
		throw SqlHelper.notSupported("createClob");
	}

	@Override
	public Blob createBlob() throws SQLException
	{
		throw SqlHelper.notSupported("createBlob");
	}

	@Override
	public NClob createNClob() throws SQLException
	{
		throw SqlHelper.notSupported("createNClob");
	}

	@Override
	public SQLXML createSQLXML() throws SQLException
	{
		throw SqlHelper.notSupported("createSQLXML");
	}

	@Override
	public boolean isValid(int timeout) throws SQLException
	{
		return !closed;
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		clientInfo.setProperty(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		clientInfo.putAll(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException
	{
		return clientInfo.getProperty(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException
	{
		return clientInfo;
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		throw SqlHelper.notSupported("createArrayOf");
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		throw SqlHelper.notSupported("createStruct");
	}

	@Override
	public void setSchema(String schema) throws SQLException
	{
		checkOpen();
	}

	@Override
	public String getSchema() throws SQLException
	{
		return config.getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException
	{
		closed = true;
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		checkOpen();
	}

	@Override
	public int getNetworkTimeout() throws SQLException
	{
		return 0;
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
