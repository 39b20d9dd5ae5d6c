package RalnoMex;

/**
 * The function a formula column computes: its name and whether it sums up a range (an aggregate).
 */
public class FunctionContext
{
	private String name;
	private boolean aggregate;

	public FunctionContext(String name, boolean aggregate)
	{
		this.name = name;
		this.aggregate = aggregate;
	}

	public String getName()
	{
		return name;
	}

	public boolean isAggregate()
	{
		return aggregate;
	}
}
