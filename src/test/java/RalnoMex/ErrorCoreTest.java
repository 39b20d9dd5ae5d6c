package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class ErrorCoreTest
{
	@Test
	void errorCodesGiveSqlStateAndSeverity()
	{
		ErrorMessage required = ErrorFactory.newMessage("Column {0} is required", "Name")
			.withCode(393218).withProperty("exception.required_columns", "Name").build();
		SqlErrorInfo info = ExceptionFactory.createSqlError(required, null);
		assertEquals("07007", info.getState());
		assertEquals(8, info.getSeverity());
		assertEquals("Column Name is required", info.getMessage());

		SqlErrorInfo oauth = ExceptionFactory.createSqlError(ErrorFactory.newMessage("x").withCode(196611).build(), null);
		assertEquals("08001", oauth.getState());
		assertEquals(1, oauth.getSeverity());

		assertNull(ExceptionFactory.createSqlError(ErrorFactory.newMessage("x").withCode(393218).build(), null));
		SqlErrorInfo server = ExceptionFactory.createSqlError(ErrorFactory.newMessage("x")
			.withProperty("exception.server_sqlstate", "HY000").build(), null);
		assertEquals("HY000", server.getState());
		assertEquals(9, server.getSeverity());
	}

	@Test
	void wrappingKeepsCauseMessageAndKind()
	{
		IOException io = new IOException("disk full");
		ApiException wrapped = ErrorFactory.wrapWithMessage(io, "Could not save.");
		assertSame(io, wrapped.getCause());
		assertEquals("Could not save. disk full", wrapped.getMessage());

		ApiException retryable = ExceptionFactory.newRetryableError(ErrorFactory.newMessage("busy").build(), null);
		ApiException again = ErrorFactory.wrapWithMessage(retryable, "Gave up.");
		assertTrue(ExceptionFactory.isRetryableError(again));
		assertSame(retryable, again.getCause());
		assertFalse(ExceptionFactory.isRetryableError(ErrorFactory.newError("plain")));
	}

	@Test
	void driverErrorsBecomeSqlExceptions()
	{
		SQLException ex = SqlHelper.toSQLException(ErrorFactory.oauthError("Token expired."));
		assertEquals("08001", ex.getSQLState());
		assertEquals(196610, ex.getErrorCode());
		assertEquals("Token expired.", ex.getMessage());

		SQLException plain = SqlHelper.toSQLException(new IllegalStateException("broken"));
		assertNull(plain.getSQLState());
		assertEquals("broken", plain.getMessage());
		assertTrue(plain.getCause() instanceof IllegalStateException);
	}
}
