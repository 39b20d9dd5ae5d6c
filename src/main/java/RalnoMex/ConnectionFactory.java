package RalnoMex;

/**
 * Opens the driver's connection objects.
 */
public class ConnectionFactory
{
	private static ConnectionFactory instance = new ConnectionFactory();

	public static ConnectionFactory getInstance()
	{
		return instance;
	}

	/**
	 * A connection for the connection string.
	 *
	 * @param url the JDBC URL the connection is opened under; the connection string holds all it needs.
	 */
	public ConnectionConfig create(String url, String connectionString) throws ApiException
	{
		return new ConnectionConfig(ConfigReader.parse(connectionString));
	}
}
