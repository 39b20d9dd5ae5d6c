package RalnoMex;

/**
 * Gives an operation's item the connection properties it has not set itself, and the access token as token.
 */
public class SheetsConnectionProperties
{
	public void populate(RequestContext context, ConnectionConfig connection, ResponseBuilder item)
	{
		for (String name : connection.getAllPropertyNames())
		{
			if (item.get(name) == null && connection.getProperty(name) != null)
			{
				item.set(name, connection.getProperty(name));
			}
		}
		if (item.get("token") == null)
		{
			item.set("token", connection.getProperty("OAuthAccessToken"));
		}
	}
}
