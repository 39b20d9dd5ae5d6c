package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import googleapis.GoogleApiStub;

class OAuthTest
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
		return DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + google.getPort() + ";OAuthClientId=cid;OAuthClientSecret=secret;" + properties);
	}

	static String rows(String properties, String sql) throws SQLException
	{
		try (Connection connection = connect(properties))
		{
			return SelectTest.rows(connection.createStatement().executeQuery(sql));
		}
	}

	@Test
	void getsAndRefreshesAnAccessToken() throws Exception
	{
		String url = rows("", "EXEC GetOAuthAuthorizationURL CallbackURL = 'http://localhost:33333', State = 's1'");
		assertEquals("http://127.0.0.1:" + google.getPort() + "/o/oauth2/v2/auth?client_id=cid&redirect_uri=http%3A%2F%2Flocalhost%3A33333"
			+ "&response_type=code&scope=https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fspreadsheets%20https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fdrive"
			+ "&access_type=offline&prompt=select_account&state=s1", url);
		String location = HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(URI.create(url)).build(),
			HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").get();
		assertTrue(location.startsWith("http://localhost:33333?code=") && location.contains("&state=s1&"), location);
		String code = URLDecoder.decode(location.substring(location.indexOf("code=") + 5, location.indexOf('&')), StandardCharsets.UTF_8);
		String[] tokens = rows("", "EXEC GetOAuthAccessToken AuthMode = 'APP', Verifier = '" + code + "', CallbackURL = 'http://localhost:33333'").split(",");
		assertEquals("3599", tokens[2]);
		try (Connection connection = connect("OAuthAccessToken=" + tokens[0]))
		{
			assertTrue(connection.getMetaData().getTables(null, null, "Budget_Sheet1", null).next());
		}
		String[] refreshed = rows("", "EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + tokens[1] + "'").split(",");
		assertNotEquals(tokens[0], refreshed[0]);
		assertEquals("Budget", rows("OAuthAccessToken=" + refreshed[0], "SELECT Name FROM Spreadsheets WHERE Name = 'Budget'"));
		SQLException wrong = assertThrows(SQLException.class, () -> rows("", "EXEC GetOAuthAccessToken AuthMode = 'APP', Verifier = 'nope'"));
		assertEquals("Bad Request", wrong.getMessage());
		assertThrows(SQLException.class, () -> rows("", "EXEC GetOAuthAccessToken AuthMode = 'APP', Verifier = '" + code + "'"));
	}
}
