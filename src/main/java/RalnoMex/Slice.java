package RalnoMex;

/**
 * A slice of a stream: a restriction on one field. A time-span slice knows the start and the end slice of
 * its span.
 */
public class Slice
{
	private SelectColumn field;
	private Slice start;
	private Slice end;

	public Slice(SelectColumn field)
	{
		this.field = field;
	}

	public SelectColumn getField()
	{
		return field;
	}

	public Slice getStart()
	{
		return start;
	}

	public void setStart(Slice start)
	{
		this.start = start;
	}

	public Slice getEnd()
	{
		return end;
	}

	public void setEnd(Slice end)
	{
		this.end = end;
	}
}
