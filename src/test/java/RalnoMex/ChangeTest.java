package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import googleapis.GoogleApiStub;

class ChangeTest
{
	GoogleApiStub google;

	@BeforeEach
	void start() throws Exception
	{
		File data = File.createTempFile("sheets", ".json");
		data.deleteOnExit();
		Files.writeString(data.toPath(), "{\"files\":[],\"spreadsheets\":{\"s1\":{\"properties\":{\"title\":\"Shop\"},\"sheets\":["
			+ "{\"properties\":{\"sheetId\":7,\"title\":\"Items\",\"gridProperties\":{\"rowCount\":20,\"columnCount\":3}},"
			+ "\"values\":[[\"Item\",\"Price\",\"Note\"],[\"a\",1,\"x\"],[\"b\",2],[\"c\",3],[\"d\",4],[\"e\",5],[\"f\",6],[\"g\",7]]},"
			+ "{\"properties\":{\"sheetId\":8,\"title\":\"Old\"},\"values\":[[\"Item\"]]}]}}}");
		google = GoogleApiStub.start(0, "tok", null, data.getPath());
	}

	@AfterEach
	void stop()
	{
		google.stop();
	}

	Connection connect() throws SQLException
	{
		return DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + google.getPort() + ";OAuthAccessToken=tok");
	}

	@Test
	void updatesTheRowsTheConditionFinds() throws Exception
	{
		try (Connection connection = connect())
		{
			Statement statement = connection.createStatement();
			assertEquals(2, statement.executeUpdate("UPDATE Shop_Items SET Price = 99, Note = 'y' WHERE Price > 5"));
			assertEquals(1, statement.executeUpdate("UPDATE Shop_Items SET Note = NULL WHERE Id = 2"));
			assertEquals("a,1,null; f,99,y; g,99,y", SelectTest.rows(statement.executeQuery("SELECT Item, Price, Note FROM Shop_Items WHERE Id IN (2, 7, 8)")));
			SQLException missing = assertThrows(SQLException.class, () -> statement.executeUpdate("UPDATE Shop_Items SET Nope = 1"));
			assertEquals("The column [Nope] does not exist", missing.getMessage());
		}
	}

	@Test
	void deletesRowsFromTheBottomUp() throws Exception
	{
		try (Connection connection = connect())
		{
			Statement statement = connection.createStatement();
			assertEquals(4, statement.executeUpdate("DELETE FROM Shop_Items WHERE Id IN (3, 5, 6, 7)"));
			assertEquals("2,a; 3,c; 4,g", SelectTest.rows(statement.executeQuery("SELECT Id, Item FROM Shop_Items")));
			assertEquals(1, statement.executeUpdate("DELETE FROM Shop_Items WHERE Id = 3"));
			assertEquals(0, statement.executeUpdate("DELETE FROM Shop_Items WHERE Item = 'zz'"));
			assertEquals("2,a; 3,g", SelectTest.rows(statement.executeQuery("SELECT Id, Item FROM Shop_Items")));
		}
	}

	@Test
	void dropTableDeletesTheSheet() throws Exception
	{
		try (Connection connection = connect())
		{
			assertTrue(connection.getMetaData().getTables(null, null, "Shop_Old", null).next());
			connection.createStatement().execute("DROP TABLE Shop_Old");
			assertFalse(connection.getMetaData().getTables(null, null, "Shop_Old", null).next());
			ResultSet tables = connection.getMetaData().getTables(null, null, "Shop_Items", null);
			assertTrue(tables.next());
		}
	}
}
