package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import googleapis.GoogleApiStub;

class SheetProcedureTest
{
	static final String BUDGET = "1BudgetSheetId0001";
	GoogleApiStub google;
	Connection connection;
	Statement statement;

	@BeforeEach
	void start() throws Exception
	{
		google = GoogleApiStub.start(0, "tok", null, "stubs/google-data.json");
		connection = DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + google.getPort() + ";OAuthAccessToken=tok");
		statement = connection.createStatement();
	}

	@AfterEach
	void stop() throws SQLException
	{
		connection.close();
		google.stop();
	}

	String rows(String sql) throws SQLException
	{
		return SelectTest.rows(statement.executeQuery(sql));
	}

	String sheets(String spreadsheetId) throws SQLException
	{
		return rows("SELECT SheetId, SheetName, Hidden FROM Sheets WHERE SpreadsheetId = '" + spreadsheetId + "'");
	}

	@Test
	void addsUpdatesCopiesAndDeletesSheets() throws Exception
	{
		assertEquals("true", rows("EXEC AddSheet SpreadsheetId = '" + BUDGET + "', Title = 'Notes', SheetId = 77, HeaderNames = 'Topic,Text'"));
		assertEquals("true", rows("EXEC UpdateSheet SpreadsheetId = '" + BUDGET + "', SheetId = 77, Title = 'Ideas', Hidden = true"));
		assertEquals("0,Sheet1,false; 1234,Archive,true; 77,Ideas,true", sheets(BUDGET));
		connection.close();
		connection = DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + google.getPort() + ";OAuthAccessToken=tok");
		statement = connection.createStatement();
		assertEquals("", rows("SELECT * FROM Budget_Ideas"));
		assertEquals("Id,Topic,Text", String.join(",", columns("Budget_Ideas")));
		String copied = rows("EXEC CopySheet SpreadsheetId = '" + BUDGET + "', SheetId = 0, DestinationSpreadsheetId = '1ContactsSheetId02', SheetName = 'Budget copy'");
		assertTrue(copied.startsWith("true,"));
		assertEquals("0,People,false; " + copied.substring(5) + ",Budget copy,false", sheets("1ContactsSheetId02"));
		assertEquals("true", rows("EXEC DeleteSheet SpreadsheetId = '" + BUDGET + "', SheetId = 77"));
		assertEquals("0,Sheet1,false; 1234,Archive,true", sheets(BUDGET));
		SQLException missing = assertThrows(SQLException.class, () -> rows("EXEC DeleteSheet SpreadsheetId = '" + BUDGET + "', SheetId = 999"));
		assertTrue(missing.getMessage().contains("No grid with id: 999"), missing.getMessage());
	}

	String[] columns(String table) throws SQLException
	{
		java.sql.ResultSetMetaData meta = statement.executeQuery("SELECT * FROM " + table).getMetaData();
		String[] names = new String[meta.getColumnCount()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = meta.getColumnName(i + 1);
		}
		return names;
	}

	@Test
	void formatsARange() throws Exception
	{
		assertEquals("true", rows("EXEC FormatRange SpreadsheetId = '" + BUDGET + "', SheetId = 0, Range = 'B2:C3', BackgroundColor = '255,51,0', Bold = 'true', FontSize = 12"));
		JsonObject book = JsonParser.parseString(HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
			+ google.getPort() + "/v4/spreadsheets/" + BUDGET + "?ranges=Sheet1!A1:C3&includeGridData=true")).header("Authorization", "Bearer tok").build(),
			HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
		JsonObject rows = book.getAsJsonArray("sheets").get(0).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
		JsonObject format = rows.getAsJsonArray("rowData").get(1).getAsJsonObject().getAsJsonArray("values").get(1).getAsJsonObject()
			.getAsJsonObject("userEnteredFormat");
		assertEquals("{\"red\":1.0,\"green\":0.2,\"blue\":0.0}", format.getAsJsonObject("backgroundColorStyle").getAsJsonObject("rgbColor").toString());
		assertEquals("{\"fontSize\":12,\"bold\":true}", format.getAsJsonObject("textFormat").toString());
		assertFalse(rows.getAsJsonArray("rowData").get(0).getAsJsonObject().getAsJsonArray("values").get(1).getAsJsonObject().has("userEnteredFormat"));
		assertEquals("0.50", new CellFormatRequest().normalizeColor("128"));
	}

	@Test
	void addsDataSourcesAndTheirTables() throws Exception
	{
		String added = rows("EXEC AddDataSource SpreadsheetId = '" + BUDGET + "', ProjectId = 'p1', BigQueryQuery = 'SELECT 1'");
		assertTrue(added.matches("true,.+,SUCCEEDED"), added);
		String id = added.split(",")[1];
		assertEquals("true", rows("EXEC AddDataSourceTable SpreadsheetId = '" + BUDGET + "', DataSourceId = '" + id
			+ "', SheetId = 0, Range = 'A10:B12', RefreshDatasourceMode = 'DATASOURCEID'"));
		SQLException required = assertThrows(SQLException.class, () -> rows("EXEC AddDataSourceTable SpreadsheetId = '" + BUDGET + "'"));
		assertEquals("The input [DataSourceId] is required to run the procedure [AddDataSourceTable].", required.getMessage());
		SQLException unknown = assertThrows(SQLException.class, () -> rows("EXEC AddSheet Nope = 1"));
		assertEquals("[Nope] is not an input of the procedure [AddSheet].", unknown.getMessage());
	}
}
