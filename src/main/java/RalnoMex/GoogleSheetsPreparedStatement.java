package RalnoMex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * A statement with ? parameters, parsed when it is prepared; the values set are used each time it runs.
 */
public class GoogleSheetsPreparedStatement extends GoogleSheetsStatement implements PreparedStatement
{
	private String sql;
	private Object[] parameters;
	private boolean insert;

	public GoogleSheetsPreparedStatement(GoogleSheetsConnection connection, String sql) throws SQLException
	{
		super(connection);
		this.sql = sql;
		try
		{
			SqlStatement statement = SqlParser.parse(sql);
			this.parameters = new Object[statement.getParameterCount()];
			this.insert = statement.getType() == StatementType.INSERT && statement.getSource() == null;
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
	}

	private void set(int parameterIndex, Object value) throws SQLException
	{
		if (parameterIndex < 1 || parameterIndex > parameters.length)
		{
			throw SqlHelper.createException(Messages.format("The parameter index {0} is not between 1 and {1}.", parameterIndex, parameters.length));
		}
		parameters[parameterIndex - 1] = value;
	}

	@Override
	public ResultSet executeQuery() throws SQLException
	{
		return query(sql, parameters);
	}

	@Override
	public int executeUpdate() throws SQLException
	{
		return update(sql, parameters);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		set(parameterIndex, null);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		set(parameterIndex, Boolean.valueOf(x));
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		set(parameterIndex, Long.valueOf(x));
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException
	{
		set(parameterIndex, Long.valueOf(x));
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException
	{
		set(parameterIndex, Long.valueOf(x));
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException
	{
		set(parameterIndex, Long.valueOf(x));
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		set(parameterIndex, Double.valueOf(x));
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		set(parameterIndex, Double.valueOf(x));
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		set(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException
	{
		set(parameterIndex, x);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		throw SqlHelper.notSupported("setBytes");
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		set(parameterIndex, x == null ? null : x.toString());
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		set(parameterIndex, x == null ? null : x.toString());
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		set(parameterIndex, x == null ? null : x.toString());
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		throw SqlHelper.notSupported("setAsciiStream");
	}

	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		throw SqlHelper.notSupported("setUnicodeStream");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		throw SqlHelper.notSupported("setBinaryStream");
	}

	@Override
	public void clearParameters() throws SQLException
	{
		java.util.Arrays.fill(parameters, null);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		set(parameterIndex, x instanceof Integer || x instanceof Short || x instanceof Byte ? (Object) Long.valueOf(((Number) x).longValue()) : x);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		set(parameterIndex, x instanceof Integer || x instanceof Short || x instanceof Byte ? (Object) Long.valueOf(((Number) x).longValue()) : x);
	}

	@Override
	public boolean execute() throws SQLException
	{
		checkOpen();
		return run(sql, parameters);
	}

	@Override
	public void addBatch() throws SQLException
	{
		batch.addElement(parameters.clone());
	}

	/**
	 * An INSERT ... VALUES writes the rows of all the sets of parameters as one bulk insert; another
	 * statement runs once for each set.
	 */
	@Override
	public int[] executeBatch() throws SQLException
	{
		checkOpen();
		try
		{
			int[] counts = new int[batch.size()];
			if (insert)
			{
				Vector<Object[]> sets = new Vector<Object[]>();
				for (Object set : batch)
				{
					sets.addElement((Object[]) set);
				}
				keys = SqlExecutor.executeBatch(sql, connection.getConfig(), sets, this);
				Arrays.fill(counts, 1);
				return counts;
			}
			for (int i = 0; i < counts.length; i++)
			{
				counts[i] = update(sql, (Object[]) batch.elementAt(i));
			}
			return counts;
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
		finally
		{
			batch.clear();
		}
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
	{
		throw SqlHelper.notSupported("setCharacterStream");
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException
	{
		throw SqlHelper.notSupported("setRef");
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		throw SqlHelper.notSupported("setBlob");
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		throw SqlHelper.notSupported("setClob");
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		throw SqlHelper.notSupported("setArray");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		return null;
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		set(parameterIndex, x == null ? null : x.toString());
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		set(parameterIndex, x == null ? null : x.toString());
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		set(parameterIndex, x == null ? null : x.toString());
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		set(parameterIndex, null);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		throw SqlHelper.notSupported("setURL");
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		throw SqlHelper.notSupported("getParameterMetaData");
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		throw SqlHelper.notSupported("setRowId");
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException
	{
		set(parameterIndex, value);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
	{
		throw SqlHelper.notSupported("setNCharacterStream");
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException
	{
		throw SqlHelper.notSupported("setNClob");
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("setClob");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
	{
		throw SqlHelper.notSupported("setBlob");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("setNClob");
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
	{
		throw SqlHelper.notSupported("setSQLXML");
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
	{
		set(parameterIndex, x instanceof Integer || x instanceof Short || x instanceof Byte ? (Object) Long.valueOf(((Number) x).longValue()) : x);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		throw SqlHelper.notSupported("setAsciiStream");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		throw SqlHelper.notSupported("setBinaryStream");
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("setCharacterStream");
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
		throw SqlHelper.notSupported("setAsciiStream");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
		throw SqlHelper.notSupported("setBinaryStream");
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("setCharacterStream");
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
	{
		throw SqlHelper.notSupported("setNCharacterStream");
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("setClob");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
	{
		throw SqlHelper.notSupported("setBlob");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("setNClob");
	}
}
