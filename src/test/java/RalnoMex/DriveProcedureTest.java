package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import googleapis.GoogleApiStub;

class DriveProcedureTest
{
	GoogleApiStub google;
	Connection connection;
	Statement statement;
	@TempDir
	File folder;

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

	@Test
	void createsAndDeletesSpreadsheets() throws Exception
	{
		String created = rows("EXEC CreateSpreadsheet Title = 'Trips', HeaderNames = 'City,Days'");
		assertTrue(created.startsWith("true,"), created);
		String id = created.substring(5);
		assertEquals("Trips", rows("SELECT Name FROM Spreadsheets WHERE Id = '" + id + "'"));
		statement.executeUpdate("INSERT INTO Trips_Sheet1 (City, Days) VALUES ('Oslo', 3)");
		assertEquals("2,Oslo,3", rows("SELECT * FROM Trips_Sheet1"));
		assertEquals("true", rows("EXEC DeleteSpreadsheet SpreadsheetId = '" + id + "'"));
		assertEquals("Budget; Contacts", rows("SELECT Name FROM Spreadsheets"));
		SQLException bad = assertThrows(SQLException.class, () -> rows("EXEC CreateSpreadsheet Title = 'Bad', HeaderNames = 'a,\"b'"));
		assertTrue(bad.getMessage().contains("A quote is not closed"), bad.getMessage());
		assertEquals("Budget; Contacts", rows("SELECT Name FROM Spreadsheets"));

		rows("EXEC CreateSpreadsheet Title = 'Bob''s Plan', HeaderNames = 'City,Days'");
		statement.executeUpdate("INSERT INTO [Bob's Plan_Sheet1] (City, Days) VALUES ('Oslo', 3)");
		try (Connection named = DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + google.getPort()
			+ ";OAuthAccessToken=tok;Spreadsheet=\"Bob's Plan\""))
		{
			assertEquals("2,Oslo,3", SelectTest.rows(named.createStatement().executeQuery("SELECT * FROM [Bob's Plan_Sheet1]")));
		}
	}

	@Test
	void uploadsAndDownloadsDocuments() throws Exception
	{
		byte[] content = new byte[2_500_000];
		new Random(7).nextBytes(content);
		File local = new File(folder, "data.bin");
		Files.write(local.toPath(), content);
		String uploaded;
		try (Connection chunked = DriverManager.getConnection("jdbc:googlesheets:URL=http://127.0.0.1:" + google.getPort() + ";OAuthAccessToken=tok;ChunkSize=1"))
		{
			uploaded = SelectTest.rows(chunked.createStatement().executeQuery("EXEC UploadDocument LocalFile = '" + local + "', MIMEType = 'application/octet-stream'"));
		}
		String id = uploaded.split(",")[0];
		assertEquals("TRUE", uploaded.split(",")[1]);
		File copy = new File(folder, "copy/data.bin");
		assertEquals("true,null", rows("EXEC DownloadDocument Id = '" + id + "', FileFormat = '', LocalFile = '" + copy + "'"));
		assertTrue(Arrays.equals(content, Files.readAllBytes(copy.toPath())));
		assertThrows(SQLException.class, () -> rows("EXEC DownloadDocument Id = '" + id + "', FileFormat = '', LocalFile = '" + copy + "'"));
		String note = rows("EXEC UploadDocument Name = 'note.txt', FileData = 'aGVsbG8=', MIMEType = 'text/plain'").split(",")[0];
		assertEquals("true,aGVsbG8=", rows("EXEC DownloadDocument Id = '" + note + "', FileFormat = ''"));
		assertEquals("true,hello", rows("EXEC DownloadDocument Id = '" + note + "', FileFormat = '', Encoding = 'NONE'"));
		String csv = new String(Base64.getDecoder().decode(rows("EXEC DownloadDocument Id = '1BudgetSheetId0001', FileFormat = 'text/csv'")
			.substring(5)), StandardCharsets.UTF_8);
		assertTrue(csv.startsWith("Name,Amount,Date"), csv);
		SQLException missing = assertThrows(SQLException.class, () -> rows("EXEC DownloadDocument Id = 'nope'"));
		assertTrue(missing.getMessage().contains("File not found: nope"), missing.getMessage());
	}
}
