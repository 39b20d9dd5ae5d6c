package RalnoMex;

/**
 * A column of one side of a join's ON: the expression it is named with and its place in the side's rows.
 */
public class JoinColumn implements ColumnState
{
	private SelectColumn name;
	private int index;

	public JoinColumn(SelectColumn name, int index)
	{
		this.name = name;
		this.index = index;
	}

	public ColumnState getState()
	{
		return this;
	}

	@Override
	public boolean isUnbounded()
	{
		return !(name instanceof ColumnReference);
	}

	@Override
	public int getIndex()
	{
		return index;
	}

	@Override
	public Value getValue(Row row)
	{
		return row.getValue(index);
	}

	@Override
	public SelectColumn getName()
	{
		return name;
	}
}
