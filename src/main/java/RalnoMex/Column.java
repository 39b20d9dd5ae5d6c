package RalnoMex;

/**
 * A column of a sheet that a formula computes.
 */
public abstract class Column
{
	private String name;

	protected Column(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
