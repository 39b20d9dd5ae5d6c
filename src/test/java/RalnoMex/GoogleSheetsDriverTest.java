package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class GoogleSheetsDriverTest
{
	@Test
	void connectsAndReadsPropertiesWithDefaults() throws Exception
	{
		try (Connection connection = DriverManager.getConnection("jdbc:googlesheets:Spreadsheet=Budget;Header=false"))
		{
			ConnectionConfig config = connection.unwrap(GoogleSheetsConnection.class).getConfig();
			assertEquals("Budget", config.getProperty("spreadsheet"));
			assertFalse(config.getBoolean("HEADER", true));
			assertEquals("50", config.getProperty("RowScanDepth"));
			assertEquals("GoogleSheets", connection.getMetaData().getDatabaseProductName());
		}
	}

	@Test
	void listsPublicPropertiesWithValueOrDefault() throws Exception
	{
		DriverPropertyInfo[] info = new GoogleSheetsDriver().getPropertyInfo("jdbc:googlesheets:Spreadsheet=Budget", null);
		Hashtable<String, DriverPropertyInfo> byName = new Hashtable<String, DriverPropertyInfo>();
		for (DriverPropertyInfo property : info)
		{
			byName.put(property.name, property);
		}
		assertEquals(100, info.length);
		assertEquals("Budget", byName.get("Spreadsheet").value);
		assertEquals("OAuth", byName.get("AuthScheme").value);
		assertEquals(6, byName.get("AuthScheme").choices.length);
		assertTrue(byName.get("AuthScheme").required);
		assertNull(byName.get("URL"));
	}

	@Test
	void refusesAConnectionStringThatCannotBeParsed()
	{
		SQLException ex = assertThrows(SQLException.class,
			() -> DriverManager.getConnection("jdbc:googlesheets:Spreadsheet='Budget;Header=false"));
		assertEquals("08001", ex.getSQLState());
		assertTrue(ex.getMessage().contains("Spreadsheet"));
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:googlesheets:Spreadsheet"));
	}

	@Test
	void quotedValuesKeepSeparators() throws Exception
	{
		Hashtable pairs = ConfigReader.parse("DefineTables='T=Sheet1!A1:B5;U=Sheet2';Other=\"a \"\"b\"\"\"; Header = false;");
		assertEquals("T=Sheet1!A1:B5;U=Sheet2", pairs.get("DefineTables"));
		assertEquals("a \"b\"", pairs.get("Other"));
		assertEquals("false", pairs.get("Header"));
	}

	@Test
	void defaultsOfTheTableMatchConnectionDefaults() throws Exception
	{
		String connectionString = ConnectionDefaults.buildConnectionString("Spreadsheet=Budget");
		Hashtable pairs = ConfigReader.parse(connectionString);
		assertEquals("Budget", pairs.get("spreadsheet"));
		ConnectionConfig config = new ConnectionConfig(new Hashtable());
		for (Object name : pairs.keySet())
		{
			if (!"spreadsheet".equals(name))
			{
				assertEquals(pairs.get(name), config.getProperty((String) name), (String) name);
			}
		}
	}
}
