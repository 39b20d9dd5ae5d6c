package com.google.cloud.sql;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A stand-in for Google's Cloud SQL JDBC driver class (not Google's code), which is not served: the driver
 * CloudSqlDriver names, so that CacheDriver=com.google.cloud.sql.Driver can run here. It takes the
 * connection strings jdbc:google:... and hands each on to the H2 database jdbc:h2:... of the same rest.
 */
public class Driver implements java.sql.Driver
{
	private static final String PREFIX = "jdbc:google:";

	@Override
	public Connection connect(String url, Properties info) throws SQLException
	{
		return acceptsURL(url) ? new org.h2.Driver().connect("jdbc:h2:" + url.substring(PREFIX.length()), info) : null;
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
