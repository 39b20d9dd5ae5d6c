package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class GroupJoinTest extends StubTest
{
	@Test
	void groupsAndJoinsSheets() throws Exception
	{
		assertEquals("0,3,62.5,8.0,Alice|Bob|Carl; 2,2,45.0,15.0,Anna|Andy", rows("",
			"SELECT CHARINDEX('n', Name) AS n, COUNT_BIG(*), SUM(Amount), MIN(Amount), STRING_AGG(Name, '|') FROM Budget_Sheet1"
				+ " GROUP BY CHARINDEX('n', Name) ORDER BY n"));
		assertEquals("Anna,30.0,1; Carl,42.0,1", rows("", "SELECT Name, SUM(Amount), COUNT_BIG(*) FROM Budget_Sheet1 GROUP BY Name HAVING SUM(Amount) > 20"));
		assertEquals("Bob,bob@example.com; Carl,carl@example.com",
			rows("", "SELECT b.Name, p.Email FROM Budget_Sheet1 b JOIN Contacts_People p ON b.Name = p.Name"));
		assertEquals("Bob,bob@example.com; Carl,carl@example.com", rows("",
			"SELECT b.Name, p.Email FROM Budget_Sheet1 b JOIN Contacts_People p ON b.Name = p.Name WHERE b.Name = 'Bob' OR b.Name = 'Carl'"));
		assertEquals("Alice; Anna; Andy", rows("", "SELECT * FROM (SELECT Name FROM Budget_Sheet1) t WHERE Name LIKE 'A%'"));
	}

	@Test
	void leavesNullsOutOfAggregatesAndKeepsUnmatchedLeftRows() throws Exception
	{
		assertEquals("Alice,null; Bob,bob@example.com; Carl,carl@example.com", rows("",
			"SELECT b.Name, p.Email FROM Budget_Sheet1 b LEFT JOIN Contacts_People p ON b.Name = p.Name WHERE b.Amount < 13 OR b.Name = 'Carl'"));
		assertEquals("5,2,bob@example.com;carl@example.com", rows("",
			"SELECT COUNT_BIG(*), COUNT_BIG(p.Email), STRING_AGG(p.Email, ';') FROM Budget_Sheet1 b LEFT JOIN Contacts_People p ON b.Name = p.Name"));
		assertEquals("0,null,null", rows("", "SELECT COUNT_BIG(*), SUM(Amount), MIN(Name) FROM Budget_Sheet1 WHERE Amount > 100"));
	}

	@Test
	void matchesKeysOfTwoTypes() throws Exception
	{
		assertEquals("1.0,Old", rows("", "SELECT t.x, a.Name FROM (SELECT CAST(1 AS DOUBLE) AS x) t JOIN Budget_Archive a ON t.x = a.Amount"));
	}

	@Test
	void sendsTheJoinKeysToTheReadOfTheSecondTable() throws Exception
	{
		File log = File.createTempFile("join", ".log");
		log.deleteOnExit();
		assertEquals("", rows("Logfile=" + log + ";Verbosity=3",
			"SELECT p.Name, f.Id FROM Contacts_People p JOIN Folders f ON p.Name = f.Name WHERE p.Name = 'Dana'"));
		assertTrue(URLDecoder.decode(Files.readString(log.toPath()), StandardCharsets.UTF_8).contains("mimeType='application/vnd.google-apps.folder' and name = 'Dana'"));
		// the keys Aa and BB share a hash code; each is a key of its own
		try (Connection connection = connect(""))
		{
			connection.createStatement().executeUpdate("INSERT INTO Budget_Archive (Name, Amount) VALUES ('Aa', 2), ('BB', 3)");
		}
		assertEquals("Old,1; Aa,2; BB,3", rows("", "SELECT a.Name, b.Amount FROM Budget_Archive a JOIN Budget_Archive b ON a.Name = b.Name"));
	}

	@Test
	void prunesTheWhereSentToATable() throws Exception
	{
		ColumnSet budget = new ColumnSet();
		budget.add(new ColumnDefinition("Amount", java.sql.Types.DOUBLE, 0));
		Hashtable<String, TableCriteria> criteria = new Hashtable<String, TableCriteria>();
		criteria.put("b", budget);
		CriteriaFilter filter = new CriteriaFilter(criteria, new TableName("b"));
		filter.clause = ClauseType.CRITERIA;
		assertEquals("[Amount] = 1", SqlBuilder.getInstance().toSql(filter.visitCondition(
			SqlParser.parse("SELECT * FROM b WHERE Amount = 1 AND Amount > 0").getCondition())));
		assertEquals("[Amount] > 0", SqlBuilder.getInstance().toSql(filter.visitCondition(
			SqlParser.parse("SELECT * FROM b WHERE Amount > 0 AND Email = 'x'").getCondition())));
		assertNull(filter.visitCondition(SqlParser.parse("SELECT * FROM b WHERE Amount > 0 OR Email = 'x'").getCondition()));
	}
}
