package RalnoMex;

/**
 * NOT of a condition.
 */
public class NotFilter extends Condition
{
	private Identifier inner;

	public NotFilter(Identifier inner)
	{
		this.inner = inner;
	}

	public Identifier getInner()
	{
		return inner;
	}
}
