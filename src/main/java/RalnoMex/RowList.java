package RalnoMex;

import java.util.Vector;

/**
 * Rows held in a list.
 */
public class RowList implements RowSet, IndexedRow
{
	private ColumnMetadata[] metadata;
	private Vector<Object[]> rows;
	private int index = RowValues.BEFORE_FIRST;
	private RowListener listener;

	public RowList(ColumnMetadata[] metadata, Vector<Object[]> rows)
	{
		this.metadata = metadata;
		this.rows = rows;
	}

	public Vector<Object[]> getRows()
	{
		return rows;
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public boolean reset(int timeout)
	{
		index = RowValues.BEFORE_FIRST;
		return rows.size() > 0;
	}

	@Override
	public boolean isBeforeFirst()
	{
		return index == RowValues.BEFORE_FIRST;
	}

	@Override
	public boolean nextRow()
	{
		if (index < rows.size())
		{
			index++;
		}
		if (index < rows.size() && listener != null)
		{
			listener.rowRead(index + 1);
		}
		return index < rows.size();
	}

	@Override
	public void close()
	{
	}

	@Override
	public ColumnMetadata[] getMetadata()
	{
		return metadata;
	}

	@Override
	public Object getValue(int colIndex)
	{
		return rows.elementAt(index)[colIndex];
	}

	@Override
	public Object readValue(int colIndex, int columnType)
	{
		return getValue(colIndex);
	}

	@Override
	public int getColumnCount()
	{
		return metadata.length;
	}

	@Override
	public int getRowsRead()
	{
		return Math.min(index + 1, rows.size());
	}

	@Override
	public void setListener(RowListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The number of the current row, from 1.
	 */
	@Override
	public int getRowNumber()
	{
		return index + 1;
	}
}
