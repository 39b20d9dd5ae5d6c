package RalnoMex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

/**
 * A read-only result over rows held in memory; a column's value is read as the type asked for.
 */
public class GoogleSheetsResultSet implements ResultSet
{
	private String[] names;
	private int[] types;
	private Vector<Object[]> rows;
	private Statement statement;
	private int cursor = -1;
	private boolean closed;
	private boolean wasNull;
	private int updateCount = -1;
	private DataType[] sizes;

	/**
	 * @param types the java.sql.Types code of each column.
	 */
	public GoogleSheetsResultSet(String[] names, int[] types, Vector<Object[]> rows, Statement statement)
	{
		this.names = names;
		this.types = types;
		this.rows = rows;
		this.statement = statement;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	Vector<Object[]> getRows()
	{
		return rows;
	}

	/**
	 * The number of rows a statement that changes rows changed (its rows are their keys), -1 for a query.
	 */
	/**
	 * The types with sizes of the columns, for their precision and scale.
	 */
	public void setSizes(DataType[] sizes)
	{
		this.sizes = sizes;
	}

	public int getUpdateCount()
	{
		return updateCount;
	}

	public void setUpdateCount(int updateCount)
	{
		this.updateCount = updateCount;
	}

	private void checkOpen() throws SQLException
	{
		if (closed)
		{
			throw SqlHelper.createException("The result set is closed.");
		}
	}

	private Object value(int columnIndex) throws SQLException
	{
		checkOpen();
		if (cursor < 0 || cursor >= rows.size())
		{
			throw SqlHelper.createException("The result set has no current row.");
		}
		if (columnIndex < 1 || columnIndex > names.length)
		{
			throw SqlHelper.createException(Messages.format("The column index {0} is not between 1 and {1}.", columnIndex, names.length));
		}
		Object value = rows.elementAt(cursor)[columnIndex - 1];
		wasNull = value == null;
		return value;
	}

	@Override
	public boolean next() throws SQLException
	{
		checkOpen();
		if (cursor < rows.size())
		{
			cursor++;
		}
		return cursor < rows.size();
	}

	@Override
	public void close() throws SQLException
	{
		closed = true;
	}

	@Override
	public boolean wasNull() throws SQLException
	{
		return wasNull;
	}

	@Override
	public String getString(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		return value == null ? null : value.toString();
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null && StringUtils.toBoolean(value.toString(), false);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException
	{
		return (byte) getLong(columnIndex);
	}

	@Override
	public short getShort(int columnIndex) throws SQLException
	{
		return (short) getLong(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException
	{
		return (int) getLong(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException
	{
		BigDecimal value = getBigDecimal(columnIndex);
		return value == null ? 0 : value.longValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException
	{
		return (float) getDouble(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException
	{
		BigDecimal value = getBigDecimal(columnIndex);
		return value == null ? 0 : value.doubleValue();
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		BigDecimal value = getBigDecimal(columnIndex);
		return value == null ? null : value.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		String value = getString(columnIndex);
		return value == null ? null : StringUtils.toBytes(value);
	}

	@Override
	public java.sql.Date getDate(int columnIndex) throws SQLException
	{
		java.sql.Timestamp value = getTimestamp(columnIndex);
		return value == null ? null : new java.sql.Date(value.getTime());
	}

	@Override
	public java.sql.Time getTime(int columnIndex) throws SQLException
	{
		java.sql.Timestamp value = getTimestamp(columnIndex);
		return value == null ? null : new java.sql.Time(value.getTime());
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		if (value == null || value instanceof java.sql.Timestamp)
		{
			return (java.sql.Timestamp) value;
		}
		String text = value.toString().trim();
		try
		{
			return text.length() == 10 ? new java.sql.Timestamp(java.sql.Date.valueOf(text).getTime()) : java.sql.Timestamp.valueOf(text.replace('T', ' '));
		}
		catch (IllegalArgumentException ex)
		{
			throw SqlHelper.createException(Messages.format("The value [{0}] of column {1} is not a date.", value, columnIndex));
		}
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		byte[] value = getBytes(columnIndex);
		return value == null ? null : new java.io.ByteArrayInputStream(value);
	}

	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("getUnicodeStream");
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		return getAsciiStream(columnIndex);
	}

	@Override
	public String getString(String columnLabel) throws SQLException
	{
		return getString(findColumn(columnLabel));
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException
	{
		return getBoolean(findColumn(columnLabel));
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException
	{
		return getByte(findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) throws SQLException
	{
		return getShort(findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) throws SQLException
	{
		return getInt(findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) throws SQLException
	{
		return getLong(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException
	{
		return getFloat(findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException
	{
		return getDouble(findColumn(columnLabel));
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException
	{
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public java.sql.Date getDate(String columnLabel) throws SQLException
	{
		return getDate(findColumn(columnLabel));
	}

	@Override
	public java.sql.Time getTime(String columnLabel) throws SQLException
	{
		return getTime(findColumn(columnLabel));
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		return getAsciiStream(findColumn(columnLabel));
	}

	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("getUnicodeStream");
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException
	{
		return getBinaryStream(findColumn(columnLabel));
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
	public String getCursorName() throws SQLException
	{
		throw SqlHelper.notSupported("getCursorName");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		return new GoogleSheetsResultSetMetaData(names, types, sizes);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException
	{
		return value(columnIndex);
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException
	{
		return getObject(findColumn(columnLabel));
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException
	{
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].equalsIgnoreCase(columnLabel))
			{
				return i + 1;
			}
		}
		throw SqlHelper.createException(Messages.format("The column [{0}] is not in the result.", columnLabel));
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		String value = getString(columnIndex);
		return value == null ? null : new java.io.StringReader(value);
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException
	{
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		if (value == null)
		{
			return null;
		}
		try
		{
			return value instanceof Boolean ? (((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO) : new BigDecimal(value.toString().trim());
		}
		catch (NumberFormatException ex)
		{
			throw SqlHelper.createException(Messages.format("The value [{0}] of column {1} is not a number.", value, columnIndex));
		}
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public boolean isBeforeFirst() throws SQLException
	{
		return cursor < 0 && rows.size() > 0;
	}

	@Override
	public boolean isAfterLast() throws SQLException
	{
		return cursor >= rows.size() && rows.size() > 0;
	}

	@Override
	public boolean isFirst() throws SQLException
	{
		return cursor == 0 && rows.size() > 0;
	}

	@Override
	public boolean isLast() throws SQLException
	{
		return cursor == rows.size() - 1 && rows.size() > 0;
	}

	@Override
	public void beforeFirst() throws SQLException
	{
		cursor = -1;
	}

	@Override
	public void afterLast() throws SQLException
	{
		cursor = rows.size();
	}

	@Override
	public boolean first() throws SQLException
	{
		return absolute(1);
	}

	@Override
	public boolean last() throws SQLException
	{
		return absolute(-1);
	}

	@Override
	public int getRow() throws SQLException
	{
		return cursor >= 0 && cursor < rows.size() ? cursor + 1 : 0;
	}

	@Override
	public boolean absolute(int row) throws SQLException
	{
		cursor = row >= 0 ? row - 1 : rows.size() + row;
		if (cursor < -1 || cursor > rows.size())
		{
			cursor = row >= 0 ? rows.size() : -1;
		}
		return cursor >= 0 && cursor < rows.size();
	}

	@Override
	public boolean relative(int rows) throws SQLException
	{
		return absolute(Math.max(0, cursor + 1 + rows));
	}

	@Override
	public boolean previous() throws SQLException
	{
		cursor = Math.max(cursor - 1, -1);
		return cursor >= 0 && cursor < rows.size();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		return FETCH_FORWARD;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException
	{
	}

	@Override
	public int getFetchSize() throws SQLException
	{
		return rows.size();
	}

	@Override
	public int getType() throws SQLException
	{
		return TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public int getConcurrency() throws SQLException
	{
		return CONCUR_READ_ONLY;
	}

	@Override
	public boolean rowUpdated() throws SQLException
	{
		return false;
	}

	@Override
	public boolean rowInserted() throws SQLException
	{
		return false;
	}

	@Override
	public boolean rowDeleted() throws SQLException
	{
		return false;
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("updateNull");
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException
	{
		throw SqlHelper.notSupported("updateBoolean");
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException
	{
		throw SqlHelper.notSupported("updateByte");
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException
	{
		throw SqlHelper.notSupported("updateShort");
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException
	{
		throw SqlHelper.notSupported("updateInt");
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException
	{
		throw SqlHelper.notSupported("updateLong");
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException
	{
		throw SqlHelper.notSupported("updateFloat");
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException
	{
		throw SqlHelper.notSupported("updateDouble");
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
	{
		throw SqlHelper.notSupported("updateBigDecimal");
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException
	{
		throw SqlHelper.notSupported("updateString");
	}

	@Override
	public void updateBytes(int columnIndex, byte x[]) throws SQLException
	{
		throw SqlHelper.notSupported("updateBytes");
	}

	@Override
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException
	{
		throw SqlHelper.notSupported("updateDate");
	}

	@Override
	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException
	{
		throw SqlHelper.notSupported("updateTime");
	}

	@Override
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException
	{
		throw SqlHelper.notSupported("updateTimestamp");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
	{
		throw SqlHelper.notSupported("updateAsciiStream");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
	{
		throw SqlHelper.notSupported("updateBinaryStream");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
	{
		throw SqlHelper.notSupported("updateCharacterStream");
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
	{
		throw SqlHelper.notSupported("updateObject");
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException
	{
		throw SqlHelper.notSupported("updateObject");
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("updateNull");
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException
	{
		throw SqlHelper.notSupported("updateBoolean");
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException
	{
		throw SqlHelper.notSupported("updateByte");
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException
	{
		throw SqlHelper.notSupported("updateShort");
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException
	{
		throw SqlHelper.notSupported("updateInt");
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException
	{
		throw SqlHelper.notSupported("updateLong");
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException
	{
		throw SqlHelper.notSupported("updateFloat");
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException
	{
		throw SqlHelper.notSupported("updateDouble");
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
	{
		throw SqlHelper.notSupported("updateBigDecimal");
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException
	{
		throw SqlHelper.notSupported("updateString");
	}

	@Override
	public void updateBytes(String columnLabel, byte x[]) throws SQLException
	{
		throw SqlHelper.notSupported("updateBytes");
	}

	@Override
	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException
	{
		throw SqlHelper.notSupported("updateDate");
	}

	@Override
	public void updateTime(String columnLabel, java.sql.Time x) throws SQLException
	{
		throw SqlHelper.notSupported("updateTime");
	}

	@Override
	public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException
	{
		throw SqlHelper.notSupported("updateTimestamp");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
	{
		throw SqlHelper.notSupported("updateAsciiStream");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
	{
		throw SqlHelper.notSupported("updateBinaryStream");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
	{
		throw SqlHelper.notSupported("updateCharacterStream");
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
	{
		throw SqlHelper.notSupported("updateObject");
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException
	{
		throw SqlHelper.notSupported("updateObject");
	}

	@Override
	public void insertRow() throws SQLException
	{
		throw SqlHelper.notSupported("insertRow");
	}

	@Override
	public void updateRow() throws SQLException
	{
		throw SqlHelper.notSupported("updateRow");
	}

	@Override
	public void deleteRow() throws SQLException
	{
		throw SqlHelper.notSupported("deleteRow");
	}

	@Override
	public void refreshRow() throws SQLException
	{
		throw SqlHelper.notSupported("refreshRow");
	}

	@Override
	public void cancelRowUpdates() throws SQLException
	{
		throw SqlHelper.notSupported("cancelRowUpdates");
	}

	@Override
	public void moveToInsertRow() throws SQLException
	{
		throw SqlHelper.notSupported("moveToInsertRow");
	}

	@Override
	public void moveToCurrentRow() throws SQLException
	{
		throw SqlHelper.notSupported("moveToCurrentRow");
	}

	@Override
	public Statement getStatement() throws SQLException
	{
		return statement;
	}

	@Override
	public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException
	{
		throw SqlHelper.notSupported("getObject");
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("getRef");
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("getBlob");
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException
	{
		String value = getString(columnIndex);
		return value == null ? null : new CharArrayClob(value.toCharArray());
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("getArray");
	}

	@Override
	public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException
	{
		throw SqlHelper.notSupported("getObject");
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("getRef");
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("getBlob");
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException
	{
		return getClob(findColumn(columnLabel));
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("getArray");
	}

	@Override
	public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		return getDate(columnIndex);
	}

	@Override
	public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException
	{
		return getDate(findColumn(columnLabel), cal);
	}

	@Override
	public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		return getTime(columnIndex);
	}

	@Override
	public java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException
	{
		return getTime(findColumn(columnLabel), cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
	{
		return getTimestamp(columnIndex);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel), cal);
	}

	@Override
	public java.net.URL getURL(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("getURL");
	}

	@Override
	public java.net.URL getURL(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("getURL");
	}

	@Override
	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException
	{
		throw SqlHelper.notSupported("updateRef");
	}

	@Override
	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException
	{
		throw SqlHelper.notSupported("updateRef");
	}

	@Override
	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException
	{
		throw SqlHelper.notSupported("updateBlob");
	}

	@Override
	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException
	{
		throw SqlHelper.notSupported("updateBlob");
	}

	@Override
	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException
	{
		throw SqlHelper.notSupported("updateClob");
	}

	@Override
	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException
	{
		throw SqlHelper.notSupported("updateClob");
	}

	@Override
	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException
	{
		throw SqlHelper.notSupported("updateArray");
	}

	@Override
	public void updateArray(String columnLabel, java.sql.Array x) throws SQLException
	{
		throw SqlHelper.notSupported("updateArray");
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("getRowId");
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("getRowId");
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException
	{
		throw SqlHelper.notSupported("updateRowId");
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException
	{
		throw SqlHelper.notSupported("updateRowId");
	}

	@Override
	public int getHoldability() throws SQLException
	{
		return CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException
	{
		throw SqlHelper.notSupported("updateNString");
	}

	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException
	{
		throw SqlHelper.notSupported("updateNString");
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException
	{
		throw SqlHelper.notSupported("updateNClob");
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException
	{
		throw SqlHelper.notSupported("updateNClob");
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("getNClob");
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("getNClob");
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		throw SqlHelper.notSupported("getSQLXML");
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		throw SqlHelper.notSupported("getSQLXML");
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
	{
		throw SqlHelper.notSupported("updateSQLXML");
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
	{
		throw SqlHelper.notSupported("updateSQLXML");
	}

	@Override
	public String getNString(int columnIndex) throws SQLException
	{
		return getString(columnIndex);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException
	{
		return getNString(findColumn(columnLabel));
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		return getCharacterStream(columnIndex);
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		return getNCharacterStream(findColumn(columnLabel));
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateNCharacterStream");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateNCharacterStream");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateAsciiStream");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateBinaryStream");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateCharacterStream");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateAsciiStream");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateBinaryStream");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateCharacterStream");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateBlob");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateBlob");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateClob");
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateClob");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateNClob");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw SqlHelper.notSupported("updateNClob");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		throw SqlHelper.notSupported("updateNCharacterStream");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("updateNCharacterStream");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
	{
		throw SqlHelper.notSupported("updateAsciiStream");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
	{
		throw SqlHelper.notSupported("updateBinaryStream");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		throw SqlHelper.notSupported("updateCharacterStream");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
	{
		throw SqlHelper.notSupported("updateAsciiStream");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
	{
		throw SqlHelper.notSupported("updateBinaryStream");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("updateCharacterStream");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
	{
		throw SqlHelper.notSupported("updateBlob");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
	{
		throw SqlHelper.notSupported("updateBlob");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("updateClob");
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("updateClob");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("updateNClob");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException
	{
		throw SqlHelper.notSupported("updateNClob");
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		Object value = value(columnIndex);
		if (value == null || type == String.class || type.isInstance(value))
		{
			return value == null ? null : type == String.class ? type.cast(value.toString()) : type.cast(value);
		}
		if (type == BigDecimal.class)
		{
			return type.cast(getBigDecimal(columnIndex));
		}
		if (type == Long.class)
		{
			return type.cast(Long.valueOf(getLong(columnIndex)));
		}
		if (type == Integer.class)
		{
			return type.cast(Integer.valueOf(getInt(columnIndex)));
		}
		if (type == Short.class)
		{
			return type.cast(Short.valueOf(getShort(columnIndex)));
		}
		if (type == Byte.class)
		{
			return type.cast(Byte.valueOf(getByte(columnIndex)));
		}
		if (type == Double.class)
		{
			return type.cast(Double.valueOf(getDouble(columnIndex)));
		}
		if (type == Float.class)
		{
			return type.cast(Float.valueOf(getFloat(columnIndex)));
		}
		if (type == Boolean.class)
		{
			return type.cast(Boolean.valueOf(getBoolean(columnIndex)));
		}
		if (type == java.sql.Timestamp.class)
		{
			return type.cast(getTimestamp(columnIndex));
		}
		if (type == java.sql.Date.class)
		{
			return type.cast(getDate(columnIndex));
		}
		if (type == java.sql.Time.class)
		{
			return type.cast(getTime(columnIndex));
		}
		throw SqlHelper.createException(Messages.format("The value [{0}] of column {1} cannot be read as {2}.", value, columnIndex, type.getName()));
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
	{
		return getObject(findColumn(columnLabel), type);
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
