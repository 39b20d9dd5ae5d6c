package RalnoMex;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A database reached through the JDBC driver class of the name (CacheDriver), loaded by name; with no name,
 * through the driver DriverManager finds for the connection string.
 */
public class JdbcDriverProvider extends DriverProvider
{
	private String driverClassName;

	public JdbcDriverProvider()
	{
	}

	public JdbcDriverProvider(String driverClassName)
	{
		this.driverClassName = driverClassName;
	}

	public String getDriverClassName()
	{
		return driverClassName;
	}

	@Override
	public DriverProvider createDriver()
	{
		return new JdbcDriverProvider(getDriverClassName());
	}

	@Override
	public Connection connect(String url) throws ApiException
	{
		Driver driver;
		try
		{
			if (StringUtils.isEmpty(getDriverClassName()))
			{
				return DriverManager.getConnection(url);
			}
			driver = (Driver) Class.forName(getDriverClassName(), true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.sqlError("The cache database [{0}] could not be opened: {1}", url, ex.getMessage());
		}
		catch (ReflectiveOperationException | ClassCastException | LinkageError ex)
		{
			throw ErrorFactory.sqlError("The cache driver class [{0}] could not be loaded: {1}", getDriverClassName(), ex.toString());
		}
		try
		{
			Connection connection = driver.connect(url, new Properties());
			if (connection == null)
			{
				throw ErrorFactory.sqlError("The cache driver [{0}] does not take the connection string [{1}].", getDriverClassName(), url);
			}
			return connection;
		}
		catch (SQLException ex)
		{
			throw ErrorFactory.sqlError("The cache database [{0}] could not be opened: {1}", url, ex.getMessage());
		}
	}
}
