/*
 * Exposes a char array as a read-only JDBC Clob. Length, substring and reader calls read straight
 * from the array, with positions 1-based as the Clob interface requires, and every search or write
 * method throws an SQLException built by SqlHelper.
 */
package RalnoMex;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

class CharArrayClob implements Clob{
	private char[] chars;

	public CharArrayClob(char[] chars) {
		this.chars = chars;
	}

	@Override
	public long length() throws SQLException {
		return chars.length;
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException {
		// With chars "abcdef", pos 2 and length 3 pass the check and give "bcd"; the pos - 1 below
		// turns the 1-based position into an array offset.
		this.checkRange(pos, length);
		return new String(chars,(int)pos - 1,length);
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		return new CharArrayReader(chars);
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {
		try {
			// The whole array becomes a String and then bytes through StringUtils.toBytes; any
			// exception there is swallowed and the method returns null instead of a stream.
			return new ByteArrayInputStream(StringUtils.toBytes(new String(chars)));
		}
		catch (Exception ex) {}
		return null;
	}

	@Override
	public long position(String pattern, long start) throws SQLException {
		throw SqlHelper.createException("position() is not supported.");
	}

	@Override
	public long position(Clob pattern, long start) throws SQLException {
		throw SqlHelper.createException("position() is not supported.");
	}

	@Override
	public int setString(long pos, String str) throws SQLException {
		throw SqlHelper.createException("setString() is not supported.");
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw SqlHelper.createException("setString() is not supported.");
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw SqlHelper.createException("setAsciiStream() is not supported.");
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw SqlHelper.createException("setCharacterStream() is not supported.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw SqlHelper.createException("truncate() is not supported.");
	}

	@Override
	public void free() throws SQLException {}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		// Shares checkRange with getSubString, so both accept the same pos and length values
		// before the long length is cast to int.
		this.checkRange(pos, length);
		return new CharArrayReader(chars, (int)pos - 1, (int)length);
	}
	
	/**
	 * Throws an SQLException naming the allowed range when the converted offset falls before the
	 * start or past the array's end, or when offset plus length runs beyond it; for a 6-char
	 * array, pos 5 with length 3 fails the length test because 4 + 3 > 6.
	 */
	private void checkRange(long pos, long length) throws SQLException {
		int idx = (int)pos - 1;
		if (idx < 0 || idx > this.chars.length) {
			throw SqlHelper.createException(Messages.format("{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "pos", 1, this.length()));
		}
		if (idx + length > this.chars.length) {
			throw SqlHelper.createException(Messages.format("{0} out of range: The '{1}' must be less than {2}.", "Length", "length", this.chars.length));
		}
	}
}
