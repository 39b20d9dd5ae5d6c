package RalnoMex;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The JDBC driver for Google Sheets. URL: jdbc:googlesheets:Name=Value;Name=Value...
 * Properties given to connect() are added to those of the URL.
 */
public class GoogleSheetsDriver implements Driver
{
	static final String URL_PREFIX = "jdbc:googlesheets:";
	static final int MAJOR_VERSION = 1;
	static final int MINOR_VERSION = 0;

	static
	{
		try
		{
			DriverManager.registerDriver(new GoogleSheetsDriver());
		}
		catch (SQLException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
		{
			return null;
		}
		ConnectionConfig config = new ConnectionConfig(readProperties(url, info));
		if (config.getBoolean("ConnectOnOpen", false))
		{
			try
			{
				ScriptRunner.run(new RequestContext(config, new ResponseBuilder()), "sys_connect", "GET");
			}
			catch (ApiException ex)
			{
				throw SqlHelper.toSQLException(ex);
			}
		}
		return new GoogleSheetsConnection(config, url);
	}

	static Hashtable readProperties(String url, Properties info) throws SQLException
	{
		Hashtable properties;
		try
		{
			properties = ConfigReader.parse(url.substring(URL_PREFIX.length()));
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
		if (info != null)
		{
			for (String name : info.stringPropertyNames())
			{
				if (!StringUtils.isEmpty(info.getProperty(name)))
				{
					properties.put(name, info.getProperty(name));
				}
			}
		}
		return properties;
	}

	/**
	 * The public properties of the property table, with the value given or the default.
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		ConnectionConfig config = new ConnectionConfig(acceptsURL(url) ? readProperties(url, info) : new Hashtable());
		String[] table = ConnectionProperties5.instance.getProperties();
		Vector<DriverPropertyInfo> result = new Vector<DriverPropertyInfo>();
		for (int i = 0; i < table.length; i += 19)
		{
			if (!"true".equals(table[i + 8]))
			{
				continue;
			}
			DriverPropertyInfo property = new DriverPropertyInfo(table[i], config.getProperty(table[i]));
			property.description = table[i + 5];
			property.choices = StringUtils.isEmpty(table[i + 4]) ? null : table[i + 4].split(",");
			property.required = "RequiredBasic".equals(table[i + 16]);
			result.addElement(property);
		}
		return result.toArray(new DriverPropertyInfo[0]);
	}

	@Override
	public int getMajorVersion()
	{
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion()
	{
		return MINOR_VERSION;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw SqlHelper.notSupported("getParentLogger");
	}
}
