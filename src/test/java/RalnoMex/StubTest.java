package RalnoMex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import googleapis.GoogleApiStub;

/**
 * The Google API stand-in with stubs/google-data.json, started for each test class, and the driver's
 * connections to it.
 */
abstract class StubTest
{
	static GoogleApiStub google;

	@BeforeAll
	static void start() throws Exception
	{
		google = GoogleApiStub.start(0, "tok", null, "stubs/google-data.json");
	}

	@AfterAll
	static void stop()
	{
		google.stop();
	}

	static Connection connect(String properties) throws SQLException
	{
		return DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + google.getPort() + ";OAuthAccessToken=tok;" + properties);
	}

	static String rows(String properties, String sql) throws SQLException
	{
		try (Connection connection = connect(properties))
		{
			return SelectTest.rows(connection.createStatement().executeQuery(sql));
		}
	}
}
