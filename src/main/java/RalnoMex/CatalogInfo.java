package RalnoMex;

/**
 * A catalog of the connection.
 */
public class CatalogInfo
{
	private String name;

	public CatalogInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
