package RalnoMex;

import java.util.Vector;

/**
 * Cuts the ranges added into ranges of BatchSize rows, one after the other.
 */
public class BatchRanges
{
	private Vector<CellRange> ranges = new Vector<CellRange>();
	private int batchSize;

	public void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}

	public void add(CellRange range)
	{
		ranges.addElement(range);
	}

	/**
	 * The next batchSize rows; a range whose last row is taken gives way to the next one added.
	 */
	public CellRange next() throws ApiException
	{
		while (!ranges.isEmpty())
		{
			CellRange range = ranges.firstElement();
			int start = range.getStartRow() + range.getRowOffset();
			if (range.getEndRow() == 0 || start <= range.getEndRow())
			{
				range.setRowOffset(range.getRowOffset() + batchSize);
				int end = start + batchSize - 1;
				if (range.getEndRow() != 0 && end > range.getEndRow())
					end = range.getEndRow();
				return new CellRange(range.getSheetName(), start, range.getColumns(), end);
			}
			ranges.removeElementAt(0);
		}
		throw ErrorFactory.sqlError("There are more rows than the table's range holds.");
	}
}
