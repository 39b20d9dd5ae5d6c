package RalnoMex;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Makes the SQLExceptions the JDBC classes throw, from a message or from a driver error.
 */
class SqlHelper implements SqlExceptionFactory
{
	static SqlHelper instance = new SqlHelper();

	@Override
	public SQLException create(SqlErrorInfo error)
	{
		return new DriverBaseException(error.getMessage(), error.getState(), error.getCode());
	}

	static SQLFeatureNotSupportedException notSupported(String method)
	{
		return new SQLFeatureNotSupportedException(method + "() is not supported.");
	}

	static SQLException createException(String message)
	{
		return new DriverException(message);
	}

	/**
	 * A driver error as a SQLException with the SQLState and code of its error message; the error is the cause.
	 */
	static SQLException toSQLException(Exception e)
	{
		if (e instanceof SQLException)
		{
			return (SQLException) e;
		}
		SqlErrorException error = ExceptionFactory.asSqlErrorException(e);
		SqlErrorInfo info = ExceptionFactory.createSqlError(error.getErrorMessage(), e);
		SQLException result = info != null
			? instance.create(info)
			: new DriverBaseException(ExceptionFactory.getErrorMessage(error.getErrorMessage(), e), null, error.getErrorMessage().getCode());
		result.initCause(e);
		return result;
	}
}
