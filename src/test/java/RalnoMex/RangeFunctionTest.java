package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class RangeFunctionTest
{
	SheetContext sheet = new SheetContext("Data", new String[] { "Amount", "Name" },
		new Object[][] { { 3.0, "a" }, { 4.5, "b" }, { 5.0, "c" } });

	private static ColumnDefinition line(int index)
	{
		ColumnDefinition column = new ColumnDefinition("Spill", Types.DOUBLE, 0);
		column.setIndex(index);
		return column;
	}

	@Test
	void anArrayFunctionOverASmallRange() throws Exception
	{
		ArrayRangeFunction spill = new ArrayRangeFunction(new ParseContext(Locale.GERMANY), "Spill", null, false, null, sheet);
		Request request = new Request(new ColumnDefinition[] { line(1) }, sheet.getValues(new CellRange("A1:A3")));
		assertEquals("1: 4,5", spill.evaluate(request).toString());
		assertEquals("A2:B2", spill.getRange(2, 1).getA1Notation());
		assertTrue(spill.isRefreshed());
		spill.refreshSheet(sheet);
		assertFalse(spill.isRefreshed());
	}

	@Test
	void anArrayFunctionTakesOneScalarOrVectorWithValues() throws Exception
	{
		ArrayRangeFunction spill = new ArrayRangeFunction(new ParseContext(Locale.US), "Spill", null, false, null, sheet);
		assertEquals("B3", spill.getRange(2, 1).getA1Notation());
		Object[][] column = sheet.getValues(new CellRange("A1:A3"));
		assertThrows(ParseException.class, () -> spill.evaluate(new Request(new ColumnDefinition[] { line(0), line(0) }, column, column)));
		assertThrows(ParseException.class, () -> spill.evaluate(new Request(new ColumnDefinition[] { line(0) }, sheet.getValues(new CellRange("A1:B3")))));
		assertSame(ValueFactory.EMPTY, spill.evaluate(new Request(new ColumnDefinition[] { line(0) }, sheet.getValues(new CellRange("C1:C3")))));
		assertEquals("3:", spill.evaluate(new Request(new ColumnDefinition[] { line(3) }, column)).toString());
		assertEquals("Spill", ((ArrayRangeFunction) spill.copy()).getName());
	}

	@Test
	void aRangeArgumentTakesTheFunctionsRange() throws Exception
	{
		ArgumentRangeFunction sum = new ArgumentRangeFunction(new RangeFunction("SUM", true, 3, 1, 1), null, sheet);
		NumberValue none = (NumberValue) sum.evaluate(new Vector<Value>());
		assertEquals(0.0, none.getData());
		assertEquals("3 1 true", none.getRows() + " " + none.getColumns() + " " + none.isArray());
		Vector<Value> args = new Vector<Value>();
		args.add(new NumberValue(12.5));
		assertSame(args.get(0), sum.evaluate(args));
	}

	@Test
	void aFilterChecksTheColumnItsValuesAndTheRange() throws Exception
	{
		ArgumentRangeFunction sum = new ArgumentRangeFunction(new RangeFunction("SUM", true, 3, 2, 0), null, sheet);
		sum.applyFilter("amount", null, null, null, true);
		assertThrows(ParseException.class, () -> sum.applyFilter("Nope", null, null, null, false));
		sum.applyFilter("Nope", null, null, new ColumnContext() { }, false);
		assertEquals("The value [a] of the column [Name] is not a number.",
			assertThrows(ParseException.class, () -> sum.applyFilter("Name", null, null, null, true)).getMessage());
		assertThrows(ParseException.class, () -> sum.applyFilter("Name", null, null, null, false));
		new ArgumentRangeFunction(new RangeFunction("OFFSET", false, 3, 2, 0), null, sheet).applyFilter("Name", null, null, null, false);
	}
}
