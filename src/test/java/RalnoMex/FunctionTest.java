package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class FunctionTest extends StubTest
{
	@Test
	void computesFunctionsPerRow() throws Exception
	{
		assertEquals("Alice,65,0,156.25,12.50,big,1; Bob,66,0,64.0,8.00,small,2; Anna,65,2,900.0,30.00,big,3",
			rows("", "SELECT Name, ASCII(Name), CHARINDEX('n', Name), POWER(Amount, 2), CAST(Amount AS DECIMAL(10,2)),"
				+ " CASE WHEN Amount > 10 THEN 'big' ELSE 'small' END, _ROW_NUMBER_ FROM Budget_Sheet1 LIMIT 3"));
		assertEquals("1.0471975511965979,0.7853981633974483", rows("", "SELECT ACOS(0.5), ATAN(1) FROM Budget_Sheet1 LIMIT 1"));
	}

	@Test
	void typesTheResultOfCast() throws Exception
	{
		try (Connection connection = connect(""))
		{
			ResultSet rs = connection.createStatement().executeQuery("SELECT CAST(Amount AS DECIMAL(10,2)), CAST(Name AS VARCHAR(2)), CAST('2024-01-05' AS DATE) FROM Budget_Sheet1");
			ResultSetMetaData meta = rs.getMetaData();
			assertEquals(Types.DECIMAL, meta.getColumnType(1));
			assertEquals(10, meta.getPrecision(1));
			assertEquals(2, meta.getScale(1));
			assertEquals(Types.DATE, meta.getColumnType(3));
			assertTrue(rs.next());
			assertEquals("Al", rs.getString(2));
			assertEquals(java.sql.Date.valueOf("2024-01-05"), rs.getDate(3));
		}
	}

	@Test
	void givesNullWhereNoValueApplies() throws Exception
	{
		// no ELSE, out of ACOS's range, NULL argument
		assertEquals("null,null,null; 1,null,null; null,null,null",
			rows("", "SELECT CASE Name WHEN 'Bob' THEN 1 WHEN 'Carl' THEN 2 END, ACOS(3), ASCII(NULL) FROM Budget_Sheet1 WHERE Amount < 20"));
		assertEquals("x,1", rows("", "SELECT JSON_EXTRACT('{\"a\":[1,{\"b\":\"x\"}]}', '$.a[1].b'), JSON_EXTRACT('[1]', '$[0]') FROM Budget_Sheet1 LIMIT 1"));
	}

	@Test
	void rejectsUnknownFunctionsAndWrongArguments()
	{
		SQLException unknown = assertThrows(SQLException.class, () -> rows("", "SELECT NOPE(Name) FROM Budget_Sheet1"));
		assertTrue(unknown.getMessage().contains("NOPE"));
		SQLException count = assertThrows(SQLException.class, () -> rows("", "SELECT ACOS(1, 2) FROM Budget_Sheet1"));
		assertTrue(count.getMessage().contains("2 were given"));
		assertThrows(SQLException.class, () -> rows("", "SELECT CAST(Name AS BLOB) FROM Budget_Sheet1"));
	}
}
