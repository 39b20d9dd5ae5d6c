package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import googleapis.GoogleApiStub;

class SystemTest
{
	GoogleApiStub google;
	@TempDir
	File folder;

	@BeforeEach
	void start() throws Exception
	{
		google = GoogleApiStub.start(0, "tok", null, "stubs/google-data.json");
	}

	@AfterEach
	void stop()
	{
		google.stop();
	}

	Connection connect(String properties) throws SQLException
	{
		return DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + google.getPort() + ";OAuthAccessToken=tok;" + properties);
	}

	@Test
	void writesTheSchemaOfATable() throws Exception
	{
		File schema = new File(folder, "Budget_Sheet1.rsd");
		try (Connection connection = connect(""))
		{
			assertEquals("Success,null", SelectTest.rows(connection.createStatement().executeQuery(
				"EXEC CreateSchema TableName = 'Budget_Sheet1', FileName = '" + schema + "'")));
		}
		ScriptRunner.Element script = ScriptRunner.parse(Files.readString(schema.toPath()));
		StringBuilder attrs = new StringBuilder();
		for (ScriptRunner.Element attr : script.find("rsb:info").children)
		{
			attrs.append(attr.get("name")).append(':').append(attr.get("xs:type")).append(' ');
		}
		assertEquals("Id:int Name:string Amount:double Date:string ", attrs.toString());
		assertEquals("googlesheetsadoInsert", script.children.elementAt(3).find("rsb:push").get("op"));
	}

	@Test
	void listsIndexesAndForgetsCachedColumns() throws Exception
	{
		try (Connection connection = connect(""))
		{
			Statement statement = connection.createStatement();
			assertEquals("PrimaryKey,Id,true", SelectTest.rows(statement.executeQuery(
				"SELECT IndexName, ColumnName, IsPrimary FROM sys_indexes WHERE TableName = 'Budget_Sheet1'")));
			ResultSet keys = connection.getMetaData().getPrimaryKeys(null, null, "Budget_Sheet1");
			assertTrue(keys.next());
			assertEquals("Id", keys.getString("COLUMN_NAME"));
			assertEquals("Name", column(connection, 2));
			HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + google.getPort()
				+ "/v4/spreadsheets/1BudgetSheetId0001/values/Sheet1!A1?valueInputOption=RAW")).header("Authorization", "Bearer tok")
				.PUT(java.net.http.HttpRequest.BodyPublishers.ofString("{\"values\":[[\"Title\"]]}")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals("Name", column(connection, 2));
			statement.execute("EXEC sys_clearmetadatacache CacheType = 'TableColumns', Name = 'Budget_Sheet1'");
			assertEquals("Title", column(connection, 2));
			SQLException type = assertThrows(SQLException.class, () -> statement.execute("EXEC sys_clearmetadatacache CacheType = 'Rows'"));
			assertTrue(type.getMessage().startsWith("[Rows] is not a CacheType"));
		}
	}

	static String column(Connection connection, int index) throws SQLException
	{
		return connection.createStatement().executeQuery("SELECT * FROM Budget_Sheet1").getMetaData().getColumnName(index);
	}

	@Test
	void refusesLicences() throws Exception
	{
		try (Connection connection = connect(""))
		{
			assertThrows(SQLException.class, () -> connection.createStatement().execute(
				"EXEC SYS_ACTIVATELICENSE ProductKey = 'x', FileLocation = '" + folder + "/l'"));
			assertThrows(SQLException.class, () -> connection.createStatement().execute(
				"EXEC SYS_INSTALLTRIALLICENSE Name = 'a', Email = 'a@b.c', FileLocation = '" + folder + "/l'"));
		}
		assertEquals(0, folder.list().length);
	}

	@Test
	void logsAtTheVerbosityAsked() throws Exception
	{
		File quiet = new File(folder, "quiet.txt");
		File loud = new File(folder, "loud.txt");
		try (Connection connection = connect("Logfile=" + quiet + ";Verbosity=1"))
		{
			connection.createStatement().execute("DROP TABLE Budget_Archive");
		}
		try (Connection connection = connect("Logfile=" + loud + ";Verbosity=3"))
		{
			connection.createStatement().executeQuery("SELECT * FROM Budget_Sheet1");
		}
		assertFalse(quiet.exists());
		String log = Files.readString(loud.toPath());
		assertTrue(log.contains("[EXEC]\tExecuting query: [SELECT * FROM Budget_Sheet1]"), log);
		assertTrue(log.contains("[HTTP]\tGET http://127.0.0.1:"), log);
	}
}
