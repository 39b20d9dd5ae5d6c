package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import googleapis.GoogleApiStub;

class ViewTest extends StubTest
{
	@Test
	void listsTheDriveViews() throws Exception
	{
		assertEquals("Budget,root; Contacts,folderTeam001", rows("", "SELECT Name, ParentIds FROM Spreadsheets"));
		assertEquals("Budget; Contacts; Old Plans", rows("ShowTrashedFiles=true", "SELECT Name FROM Spreadsheets ORDER BY Name"));
		assertEquals("Budget", rows("", "SELECT Name FROM Spreadsheets WHERE Name LIKE 'B%' ORDER BY Name LIMIT 1"));
		assertEquals("Contacts", rows("", "SELECT Name FROM Spreadsheets LIMIT 1 OFFSET 1"));
		assertEquals("folderTeam001,Team", rows("", "SELECT Id, Name FROM Folders"));
		assertEquals("Team", rows("", "SELECT Name FROM Folders WHERE Name = 'Team' AND ModifiedTime > '2023-06-01'"));
		assertEquals("", rows("", "SELECT Name FROM Folders WHERE ModifiedTime < '2023-06-01'"));
		assertEquals("Sheet1,0,GRID,false,1000; Archive,1234,GRID,true,100",
			rows("", "SELECT SheetName, SheetId, SheetType, Hidden, RowCount FROM Sheets WHERE SpreadsheetId = '1BudgetSheetId0001'"));
	}

	@Test
	void pushesTheWhereIntoDrivesQuery() throws Exception
	{
		try (Connection connection = DriverManager.getConnection("jdbc:googlesheets:OAuthAccessToken=tok"))
		{
			ConnectionConfig config = ((GoogleSheetsConnection) connection).getConfig();
			DriveListRequest request = new DriveListRequest(SqlParser.parse(
				"SELECT Id FROM Folders WHERE Name = 'Te''am' AND ModifiedTime >= '2024-01-01 10:00' ORDER BY Name DESC LIMIT 5"),
				config.getColumns("Folders"), config);
			request.setMimeCategory("Folders");
			request.build();
			assertEquals("mimeType='application/vnd.google-apps.folder' and (name = 'Te\\'am' and modifiedTime >= '2024-01-01T10:00:00.000Z')",
				request.getFilterText());
		}
	}

	@Test
	void readsEveryPageOfALongList() throws Exception
	{
		StringBuilder files = new StringBuilder();
		for (int i = 0; i < 1001; i++)
		{
			files.append(i > 0 ? "," : "").append("{\"id\":\"f").append(i).append("\",\"name\":\"n").append(i)
				.append("\",\"mimeType\":\"application/vnd.google-apps.spreadsheet\"}");
		}
		File data = File.createTempFile("drive", ".json");
		data.deleteOnExit();
		Files.writeString(data.toPath(), "{\"files\":[" + files + "]}");
		GoogleApiStub many = GoogleApiStub.start(0, "tok", null, data.getPath());
		try (Connection connection = DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + many.getPort() + ";OAuthAccessToken=tok"))
		{
			assertEquals(1001, SelectTest.rows(connection.createStatement().executeQuery("SELECT Id FROM Spreadsheets")).split("; ").length);
		}
		finally
		{
			many.stop();
		}
	}

	@Test
	void splitsALongParentQueryInBatches() throws Exception
	{
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < 200; i++)
		{
			ids.add("folder" + i + "xxxxxxxxxxxxxxxx");
		}
		ConnectionConfig config = new ConnectionConfig(new java.util.Hashtable());
		String first = SheetsUtil.buildBatchedNameQuery(ids, config, "('{0}' in parents)");
		String second = SheetsUtil.buildBatchedNameQuery(ids, config, "('{0}' in parents)");
		assertTrue(ids.isEmpty());
		assertTrue(StringUtils.encode(first).length() < 8192 && StringUtils.encode(second).length() < 8192);
		assertTrue(first.contains("'folder0xxxxxxxxxxxxxxxx' in parents") && second.contains("'folder199xxxxxxxxxxxxxxxx' in parents"));
		assertEquals(200, (first + second).split(" in parents").length - 1);
	}
}
