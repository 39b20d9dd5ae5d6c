package RalnoMex;

/**
 * A ? of a statement: the value given for it, by its position from 1.
 */
public class Parameter extends SelectColumn
{
	private int index;

	public Parameter(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	@Override
	public String getColumnName()
	{
		return "?";
	}
}
