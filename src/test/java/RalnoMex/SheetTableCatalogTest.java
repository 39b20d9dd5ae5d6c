package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import googleapis.GoogleApiStub;

class SheetTableCatalogTest
{
	static GoogleApiStub google;

	@BeforeAll
	static void start() throws Exception
	{
		google = GoogleApiStub.start(0, "tok", "key1", "stubs/google-data.json");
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

	static Vector<String> tables(String properties) throws SQLException
	{
		try (Connection connection = connect(properties))
		{
			ResultSet rs = connection.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
			Vector<String> names = new Vector<String>();
			while (rs.next())
			{
				names.add(rs.getString("TABLE_NAME"));
			}
			return names;
		}
	}

	@Test
	void listsSheetsAndTheirHeaderColumns() throws Exception
	{
		try (Connection connection = connect(""))
		{
			DatabaseMetaData meta = connection.getMetaData();
			ResultSet rs = meta.getTables(null, null, "%", null);
			Vector<String> names = new Vector<String>();
			while (rs.next())
			{
				names.add(rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
			}
			assertEquals("[Budget_Archive:TABLE, Budget_Sheet1:TABLE, Contacts_People:TABLE, Folders:VIEW, Sheets:VIEW, Spreadsheets:VIEW]", names.toString());

			rs = meta.getColumns(null, null, "Budget_Sheet1", null);
			Vector<String> columns = new Vector<String>();
			while (rs.next())
			{
				columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
			}
			assertEquals("[Id:INTEGER, Name:VARCHAR, Amount:DOUBLE, Date:VARCHAR]", columns.toString());
			assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(4));
			assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(5));
			assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(18));
			rs = meta.getPrimaryKeys(null, null, "Budget_Sheet1");
			assertTrue(rs.next());
			assertEquals("Id", rs.getString("COLUMN_NAME"));
		}
	}

	@Test
	void headerlessSheetsHaveLetterColumns() throws Exception
	{
		try (Connection connection = connect("Header=false;PrimaryKeyIdentifier=RowNumber"))
		{
			ResultSet rs = connection.getMetaData().getColumns(null, null, "Contacts_People", "%");
			Vector<String> columns = new Vector<String>();
			while (rs.next())
			{
				columns.add(rs.getString("COLUMN_NAME"));
			}
			assertEquals("[RowNumber, A, B]", columns.toString());
		}
	}

	@Test
	void propertiesChooseAndNameTheTables() throws Exception
	{
		assertEquals("[Budget_Sheet1, Contacts_People]", tables("SkipHiddenSheets=true").toString());
		assertEquals("[Budget_Archive, Budget_Sheet1]", tables("Spreadsheet=Budget").toString());
		assertEquals("[Contacts_People]", tables("FolderId=folderTeam001").toString());
		assertEquals("[Contacts_People]", tables("FolderName=Team").toString());
		assertEquals("[Budget_Archive, Budget_Sheet1, Contacts_People, Old_Plans_Sheet1]", tables("ShowTrashedFiles=true;UseSimpleNames=true").toString());
		assertEquals("[1BudgetSheetId0001_0, 1BudgetSheetId0001_1234]", tables("SpreadsheetId=1BudgetSheetId0001;UseIdAsTableName=true").toString());
		assertEquals("[Budget_Archive, Budget_Sheet1, Contacts_People]", tables("Pagesize=1").toString());
	}

	@Test
	void definedTablesKeepTheirRangeOnly() throws Exception
	{
		assertEquals("[Budget_Archive, Budget_Sheet1, Part, Team]",
			tables("DefineTables='Part=Budget_Sheet1!A1:B3,Team=Contacts_People'").toString());
		try (Connection connection = connect("DefineTables='Part=Budget_Sheet1!A1:B3'"))
		{
			ConnectionConfig config = connection.unwrap(GoogleSheetsConnection.class).getConfig();
			assertEquals("A1:B3", ConfigReader.read(config, "Part", true).getProperty("other:Range"));
			assertTrue(StringUtils.isEmpty(ConfigReader.read(config, "Budget_Sheet1", true).getProperty("other:Range")));
			assertEquals(3, config.getColumns("Part").size());
		}
	}

	@Test
	void apiKeyNeedsSpreadsheetIds() throws Exception
	{
		assertEquals("[Budget_Archive, Budget_Sheet1]", tables("OAuthAccessToken=;APIKey=key1;SpreadsheetId=1BudgetSheetId0001").toString());
		SQLException ex = assertThrows(SQLException.class, () -> tables("OAuthAccessToken=;APIKey=key1"));
		assertTrue(ex.getMessage().contains("at least one Spreadsheet Id"));
	}

	@Test
	void refusedTokenIsAnError()
	{
		SQLException ex = assertThrows(SQLException.class, () -> tables("OAuthAccessToken=wrong"));
		assertTrue(ex.getMessage().contains("invalid authentication credentials"));
		assertEquals("42506", ex.getSQLState());
		assertThrows(SQLException.class, () -> connect("OAuthAccessToken=wrong;ConnectOnOpen=true"));
	}
}
