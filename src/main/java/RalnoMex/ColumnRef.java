package RalnoMex;

/**
 * The column of a join's second table that a key column of the first is compared with.
 */
public class ColumnRef
{
	private JoinColumn source;

	public ColumnRef(JoinColumn source)
	{
		this.source = source;
	}

	public JoinColumn getSource()
	{
		return source;
	}
}
