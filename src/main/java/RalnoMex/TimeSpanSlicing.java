/*
 * Slicing mode for a time span bounded by a start field and an end field, with a duration. Slices
 * are registered through linkSlice, which keeps those whose field name matches the start or end
 * key and then links every start slice with every end slice. The mode also records identifiers
 * already seen and holds a window data type.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This model represents a timed restriction.  It can have both a start and an end.
 */
public class TimeSpanSlicing
extends SlicingMode
{
	// members
    private long duration;
    /**
     * Field names, matched ignoring case, that decide whether a slice is kept as a start or an
     * end.
     */
    private String startKey;
    private String endKey;

    private List<Slice> startSlices;
    private List<Slice> endSlices;

    private DataType window;

    private SliceFilter startFilter;
    private SliceFilter endFilter;

	/**
	 * Filled by addSeen; as a HashSet it stores equal identifiers once, and lookups depend on
	 * Identifier's equals and hashCode.
	 */
	private HashSet<Identifier> seen;

	public TimeSpanSlicing(long duration, String startKey, String endKey)
	{
		super(SlicingType.TimeSpan);
		this.duration = duration;
		this.startKey = startKey;
		this.endKey = endKey;
		this.startSlices = new ArrayList<Slice>();
		this.endSlices = new ArrayList<Slice>();
		this.seen = new HashSet<Identifier>();
	}

	/**
	 * Accepts only the TimeSpan slicing type.
	 */
	@Override
	protected void checkType(SlicingType type)
	{
		// Only TimeSpan is accepted; any other type throws an unchecked exception.
		if (type != SlicingType.TimeSpan)
		{
			throw new RuntimeException("Slicing type should be Restriction.TimeSpan.");
		}
	}

	void linkSlice(Slice slice, boolean isStart)
	{
		// A slice is kept only when its role flag and its field name agree, so a start slice whose
		// field is not the start key is dropped and a call adds to at most one list.
		if ((isStart) && (StringUtils2.equalsIgnoreCase(getStartKey(), slice.getField().getName())))
		{
			startSlices.add(slice);
		}
		if ((!isStart) && (StringUtils2.equalsIgnoreCase(getEndKey(), slice.getField().getName())))
		{
			endSlices.add(slice);
		}

		// for each START, pair you with ALL ENDs
		for (Slice start : startSlices)
		{
			for (Slice end : endSlices)
			{
				// The links are rebuilt over all pairs on every call: each start ends with itself
				// as start and the last end slice as end, and each end ends with the last start
				// slice as start and itself as end. E.g. starts A, B and ends X, Y leave A→(A, Y),
				// B→(B, Y), X→(B, X), Y→(B, Y). Nothing is linked until both lists are non-empty.
				start.setStart(start);
				start.setEnd(end);

				end.setStart(start);
				end.setEnd(end);
			}
		}
	}

	void setWindow(DataType window)
	{
		this.window = window;
	}
	DataType getWindow()
	{
		return window;
	}

	/**
	 * True once at least one matching start slice has been linked; hasEndSlices does the same for
	 * end slices.
	 */
	boolean hasStartSlices()
	{
		return !startSlices.isEmpty();
	}

	boolean hasEndSlices()
	{
		return !endSlices.isEmpty();
	}


	SliceFilter getStartFilter()
	{
		return startFilter;
	}
	SliceFilter getEndFilter()
	{
		return endFilter;
	}

	void addSeen(Identifier id)
	{
		seen.add(id);
	}

	boolean isSeen(Identifier id)
	{
		return seen.contains(id);
	}

	/**
	 * get duration (in seconds)
	 */
	public long getDuration()
	{ return duration; }

	/**
	 * get start key
	 */
	public String getStartKey()
	{ return startKey; }

	/**
	 * get end key
	 */
	public String getEndKey()
	{ return endKey; }


	/**
	 * return the object as a human readable string
	 */
	@Override
	public String toString()
	{
		StringBuffer objStr = new StringBuffer();
		// E.g. duration 60 with keys begin and finish gives <SlicingMode:TimeSpan(60 s,
		// begin/finish)> under the default enum toString.
		objStr.append("<SlicingMode:").append(SlicingType.TimeSpan).append("(").append(duration).append(" s, ").append(startKey).append("/").append(endKey).append(")>");
		return objStr.toString();
	}
}
