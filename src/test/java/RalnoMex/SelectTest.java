package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import googleapis.GoogleApiStub;

class SelectTest
{
	static GoogleApiStub google;

	@BeforeAll
	static void start() throws Exception
	{
		File data = File.createTempFile("sheets", ".json");
		data.deleteOnExit();
		Files.writeString(data.toPath(), "{\"files\":[],\"spreadsheets\":{\"s1\":{\"properties\":{\"title\":\"Shop\"},\"sheets\":["
			+ "{\"properties\":{\"sheetId\":0,\"title\":\"Items\",\"gridProperties\":{\"rowCount\":100,\"columnCount\":5}},"
			+ "\"values\":[[\"Item\",\"Price\",\"Note\"],[\"Pen\",2,\"blue\"],[],[\"Ink\",\"\",\"#N/A\"],[\"Cup\",12,\"\"],[\"pad\",3.5]]}]}}}");
		google = GoogleApiStub.start(0, "tok", null, data.getPath());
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
			return rows(connection.createStatement().executeQuery(sql));
		}
	}

	static String rows(ResultSet rs) throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next())
		{
			sb.append(sb.length() > 0 ? "; " : "");
			for (int i = 1; i <= meta.getColumnCount(); i++)
			{
				sb.append(i > 1 ? "," : "").append(rs.getObject(i));
			}
		}
		return sb.toString();
	}

	@Test
	void selectsWithConditionOrderAndLimit() throws Exception
	{
		assertEquals("Cup,12.0; pad,3.5", rows("", "SELECT Item, Price FROM Shop_Items WHERE Price > 2 AND Item LIKE '%p%' ORDER BY Price DESC LIMIT 2"));
		try (Connection connection = connect(""))
		{
			ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM [Shop_Items] LIMIT 1");
			ResultSetMetaData meta = rs.getMetaData();
			assertEquals("Id", meta.getColumnName(1));
			assertEquals(Types.DOUBLE, meta.getColumnType(3));
			assertEquals("2,Pen,2.0,blue", rows(rs));
			rs = connection.createStatement().executeQuery("SELECT Id, CAST(Item AS uuid) FROM Shop_Items LIMIT 1");
			assertEquals("GUID", rs.getMetaData().getColumnTypeName(2));
			assertTrue(rs.next());
			assertEquals(Long.valueOf(2), rs.getObject(1, Long.class));
		}
	}

	@Test
	void comparisonsAreTypedAndNullAware() throws Exception
	{
		assertEquals("Cup", rows("", "SELECT Item FROM Shop_Items WHERE Price > 10"));
		assertEquals("Pen; pad", rows("", "SELECT Item FROM Shop_Items WHERE NOT (Price > 10)"));
		assertEquals("Ink", rows("", "SELECT Item FROM Shop_Items WHERE Price IS NULL"));
		assertEquals("Cup; Ink; Pen; pad", rows("", "SELECT Item FROM Shop_Items WHERE Item NOT LIKE 'x%' ORDER BY Item"));
		assertEquals("Ink,null", rows("", "SELECT Item, Note FROM Shop_Items WHERE Item IN ('Ink', 'Nib')"));
		assertEquals("5,Cup", rows("", "SELECT Id, Item AS Name FROM Shop_Items WHERE Id = 5 OR Price = 99 ORDER BY Name"));
	}

	@Test
	void propertiesShapeTheRows() throws Exception
	{
		assertEquals("1,Item,Price,Note; 2,Pen,2,blue", rows("Header=false", "SELECT * FROM Shop_Items WHERE A LIKE '%e%'"));
		assertEquals("2,Pen; 3,null; 4,Ink", rows("ShowEmptyRows=true", "SELECT Id, Item FROM Shop_Items LIMIT 3"));
		assertThrows(SQLException.class, () -> rows("IgnoreErrorValues=false", "SELECT Item, Note FROM Shop_Items"));
		assertEquals("Cup,", rows("NullValueMode=ReadAsEmpty", "SELECT Item, Note FROM Shop_Items WHERE Item = 'Cup'"));
		assertEquals("2,Price,2,null,null,12,3.5", rows("Orientation=Horizontal", "SELECT * FROM Shop_Items WHERE Item = 'Price'"));
		try (Connection connection = connect("RowScanDepth=2"))
		{
			ResultSet rs = connection.getMetaData().getColumns(null, null, "Shop_Items", "Note");
			assertTrue(rs.next());
			assertEquals("VARCHAR", rs.getString("TYPE_NAME"));
			rs = connection.getMetaData().getColumns(null, null, "Shop_Items", "Price");
			assertTrue(rs.next());
			assertEquals("INTEGER", rs.getString("TYPE_NAME"));
		}
	}

	@Test
	void preparedParametersAndErrors() throws Exception
	{
		try (Connection connection = connect(""))
		{
			PreparedStatement ps = connection.prepareStatement("SELECT Item FROM Shop_Items WHERE Price >= ? AND Item <> ? ORDER BY Price");
			ps.setDouble(1, 2.5);
			ps.setString(2, "Cup");
			assertEquals("pad", rows(ps.executeQuery()));
			PreparedStatement paren = connection.prepareStatement("SELECT Item FROM Shop_Items WHERE (?) = Item");
			paren.setString(1, "Cup");
			assertEquals("Cup", rows(paren.executeQuery()));
			SQLException missing = assertThrows(SQLException.class, () -> connection.createStatement().executeQuery("SELECT Nope FROM Shop_Items"));
			assertEquals("The column [Nope] does not exist", missing.getMessage());
			assertThrows(SQLException.class, () -> connection.createStatement().executeQuery("SELECT Item FROM Shop_Items WHERE"));
			assertThrows(SQLException.class, () -> connection.createStatement().executeQuery("SELECT * FROM Nowhere"));
		}
	}
}
