package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import googleapis.GoogleApiStub;

class InsertTest
{
	GoogleApiStub google;

	@BeforeEach
	void start() throws Exception
	{
		File data = File.createTempFile("sheets", ".json");
		data.deleteOnExit();
		Files.writeString(data.toPath(), "{\"files\":[],\"spreadsheets\":{\"s1\":{\"properties\":{\"title\":\"Shop\"},\"sheets\":["
			+ "{\"properties\":{\"sheetId\":7,\"title\":\"Items\",\"gridProperties\":{\"rowCount\":10,\"columnCount\":3}},"
			+ "\"values\":[[\"Item\",\"Price\",\"Note\"],[\"Pen\",2,\"blue\"],[\"Cup\",12]]}]}}}");
		google = GoogleApiStub.start(0, "tok", null, data.getPath());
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
	void insertsRowsAndGivesTheirIds() throws Exception
	{
		try (Connection connection = connect(""))
		{
			Statement statement = connection.createStatement();
			assertEquals(1, statement.executeUpdate("INSERT INTO Shop_Items (Item, Price) VALUES ('Ink', 7)"));
			assertEquals("4", SelectTest.rows(statement.getGeneratedKeys()));
			assertEquals(2, statement.executeUpdate("INSERT INTO Shop_Items VALUES ('Nib', 1, 'x'), ('Pad', 3, NULL)"));
			assertEquals("5; 6", SelectTest.rows(statement.getGeneratedKeys()));
			assertEquals("2,Pen,2,blue; 3,Cup,12,null; 4,Ink,7,null; 5,Nib,1,x; 6,Pad,3,null",
				SelectTest.rows(statement.executeQuery("SELECT * FROM Shop_Items")));
			PreparedStatement copy = connection.prepareStatement("INSERT INTO Shop_Items (Item, Price) SELECT Item, Price FROM Shop_Items WHERE Price > ?");
			copy.setInt(1, 10);
			assertEquals(1, copy.executeUpdate());
			assertEquals("7", SelectTest.rows(copy.getGeneratedKeys()));
		}
	}

	@Test
	void bulkInsertWritesBatchesInOrder() throws Exception
	{
		try (Connection connection = connect("BatchSize=200;MaxThreads=3"))
		{
			PreparedStatement ps = connection.prepareStatement("INSERT INTO Shop_Items (Item, Price) VALUES (?, ?)");
			for (int i = 0; i < 450; i++)
			{
				ps.setString(1, "n" + i);
				ps.setInt(2, i);
				ps.addBatch();
			}
			assertEquals(450, ps.executeBatch().length);
			ResultSet keys = ps.getGeneratedKeys();
			assertTrue(keys.next());
			assertEquals(4, keys.getInt(1));
			ResultSet rs = connection.createStatement().executeQuery("SELECT Id, Item, Price FROM Shop_Items WHERE Id > 3");
			for (int i = 0; i < 450; i++)
			{
				assertTrue(rs.next());
				assertEquals(i + 4, rs.getInt(1));
				assertEquals("n" + i, rs.getString(2));
				assertEquals(i, rs.getInt(3));
			}
			assertFalse(rs.next());
			Statement statement = connection.createStatement();
			statement.executeUpdate("INSERT INTO Shop_Items#TEMP (Item) VALUES ('t1')");
			statement.executeUpdate("INSERT INTO Shop_Items#TEMP (Item) VALUES ('t2')");
			assertEquals(2, statement.executeUpdate("INSERT INTO Shop_Items (Item) SELECT Item FROM Shop_Items#TEMP"));
			assertEquals("454,t1; 455,t2", SelectTest.rows(statement.executeQuery("SELECT Id, Item FROM Shop_Items WHERE Id > 453")));
		}
	}

	@Test
	void refusesWhatCannotBeWritten() throws Exception
	{
		try (Connection connection = connect("BatchSize=-1"))
		{
			Statement statement = connection.createStatement();
			SQLException missing = assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO Shop_Items (Nope) VALUES (1)"));
			assertEquals("The column [Nope] does not exist", missing.getMessage());
			assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO Shop_Items (Id, Item) VALUES (9, 'x')"));
			statement.executeUpdate("INSERT INTO Shop_Items#TEMP (Item) VALUES ('t1')");
			SQLException batch = assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO Shop_Items (Item) SELECT Item FROM Shop_Items#TEMP"));
			assertEquals("The value of the BatchSize connection property must be an integer greater than or equal to '0'.", batch.getMessage());
		}
		try (Connection connection = connect("DefineTables='Part=Shop_Items!A1:C4'"))
		{
			Statement statement = connection.createStatement();
			statement.executeUpdate("INSERT INTO Part#TEMP (Item) VALUES ('a')");
			statement.executeUpdate("INSERT INTO Part#TEMP (Item) VALUES ('b')");
			SQLException outside = assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO Part (Item) SELECT Item FROM Part#TEMP"));
			assertEquals("You are trying to insert values outside of the table range: A1:C4", outside.getMessage());
			statement.executeUpdate("INSERT INTO Part#TEMP (Item) VALUES ('c')");
			assertEquals(1, statement.executeUpdate("INSERT INTO Part (Item) SELECT Item FROM Part#TEMP"));
		}
	}

	@Test
	void headerlessTablesTakeColumnLetters() throws Exception
	{
		try (Connection connection = connect("Header=false"))
		{
			Statement statement = connection.createStatement();
			assertEquals(1, statement.executeUpdate("INSERT INTO Shop_Items (A, D) VALUES ('Mug', 'new')"));
			assertEquals("4,Mug,null,null,new", SelectTest.rows(statement.executeQuery("SELECT * FROM Shop_Items WHERE Id = 4")));
		}
	}
}
