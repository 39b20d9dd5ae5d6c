package RalnoMex;

import java.util.Hashtable;

/**
 * Writes the rows of the batches of a bulk insert, as they end, to the connection's store (table
 * #RESULTS) in the order of the batches.
 */
public class ResultWriter
{
	public static final String TABLE = "#RESULTS";

	private ConnectionConfig connection;
	private Hashtable<Integer, ResultSlice> waiting = new Hashtable<Integer, ResultSlice>();
	private int next = 1;
	private int count;

	public ResultWriter(ConnectionConfig connection)
	{
		this.connection = connection;
	}

	public synchronized void write(int index, ResultSlice result) throws ApiException
	{
		waiting.put(Integer.valueOf(index), result);
		count++;
		for (ResultSlice slice; (slice = waiting.remove(Integer.valueOf(next))) != null; next++)
		{
			for (ResponseBuilder row : slice.getRows())
			{
				connection.getRowStore().add(TABLE, row);
			}
		}
	}

	/**
	 * The number of batches written.
	 */
	public synchronized int getPendingCount()
	{
		return count;
	}
}
