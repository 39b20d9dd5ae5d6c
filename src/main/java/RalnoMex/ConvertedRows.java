package RalnoMex;

/**
 * The rows of a source read in batches, each value as the type of its column.
 */
public class ConvertedRows extends BufferedRows
{
	private static final int BATCH_SIZE = 100;

	public ConvertedRows(RowSet source, ValueConverter converter)
	{
		super(source, converter, true);
	}

	@Override
	public boolean fillBuffer() throws Exception
	{
		int count = 0;
		while (count < BATCH_SIZE && getSource().nextRow())
		{
			Object[] row = new Object[getColumnCount()];
			for (int i = 0; i < row.length; i++)
			{
				row[i] = getSource().getValue(i);
			}
			addRow(row);
			count++;
		}
		return count > 0;
	}
}
