package RalnoMex;

import java.sql.SQLException;

/**
 * The SQLException the driver gives its JDBC callers.
 */
public class DriverBaseException extends SQLException
{
	public DriverBaseException()
	{
		super();
	}

	public DriverBaseException(String reason)
	{
		super(reason);
	}

	public DriverBaseException(String reason, String sqlState, int vendorCode)
	{
		super(reason, sqlState, vendorCode);
	}
}
