package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class AutoCacheTest extends StubTest
{
	@Test
	void storesTheRowsASelectReadInTheCacheDatabase() throws Exception
	{
		File folder = Files.createTempDirectory("cache").toFile();
		try (Connection connection = connect("AutoCache=true;CacheDriver=org.h2.Driver;CacheConnection=jdbc:h2:" + folder + "/cache"))
		{
			assertEquals("Anna,30.0", SelectTest.rows(connection.createStatement().executeQuery("SELECT Name, Amount FROM Budget_Sheet1 WHERE Amount > 20 AND Amount < 40")));
		}
		try (Connection cache = DriverManager.getConnection("jdbc:h2:" + folder + "/cache"))
		{
			assertEquals("2,Alice,12.5,2024-01-05; 3,Bob,8.0,2024-01-06; 4,Anna,30.0,2024-02-01; 5,Andy,15.0,2024-02-03; 6,Carl,42.0,2024-03-10",
				SelectTest.rows(cache.createStatement().executeQuery("SELECT * FROM \"Budget_Sheet1\" ORDER BY \"Id\"")));
		}
	}

	@Test
	void choosesTheProviderOfTheCacheDriver() throws Exception
	{
		try (Connection connection = connect("CacheDriver=com.google.cloud.sql.Driver"))
		{
			assertEquals(CloudSqlDriver.class, ((GoogleSheetsConnection) connection).getConfig().getCacheProvider().getClass());
		}
		File folder = Files.createTempDirectory("cloudsql").toFile();
		try (Connection connection = connect("AutoCache=true;CacheDriver=com.google.cloud.sql.Driver;CacheConnection=jdbc:google:" + folder + "/cache"))
		{
			connection.createStatement().executeQuery("SELECT Name FROM Contacts_People");
		}
		try (Connection cache = DriverManager.getConnection("jdbc:h2:" + folder + "/cache"))
		{
			assertEquals("4", SelectTest.rows(cache.createStatement().executeQuery("SELECT COUNT(*) FROM \"Contacts_People\"")));
		}
		try (Connection connection = connect("AutoCache=true;CacheDriver=org.nope.Driver;CacheConnection=jdbc:nope:x"))
		{
			assertEquals(JdbcDriverProvider.class, ((GoogleSheetsConnection) connection).getConfig().getCacheProvider().getClass());
			SQLException error = assertThrows(SQLException.class, () -> connection.createStatement().executeQuery("SELECT Name FROM Budget_Sheet1"));
			assertTrue(error.getMessage().contains("The cache driver class [org.nope.Driver] could not be loaded"), error.getMessage());
		}
	}
}
