package RalnoMex;

public class ValueWrapper extends Wrapper
{
	public ValueWrapper(Node node)
	{
		super(node);
	}
}
