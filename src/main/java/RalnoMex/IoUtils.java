package RalnoMex;

import java.io.Closeable;
import java.io.IOException;

class IoUtils
{
	/**
	 * Closes what is given (when it is not null); an error in closing is dropped.
	 */
	public static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
			return;
		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
		}
	}
}
