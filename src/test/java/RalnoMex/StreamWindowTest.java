package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class StreamWindowTest
{
	private static FunctionCall call(String name, Identifier... args)
	{
		Vector<Identifier> arguments = new Vector<Identifier>();
		for (Identifier arg : args)
		{
			arguments.addElement(arg);
		}
		return new FunctionCall(name, arguments);
	}

	private static ColumnReference column(String name)
	{
		return new ColumnReference(null, name);
	}

	@Test
	void aTumblingWindowOverTimedValues() throws Exception
	{
		TumblingWindowOperator window = new TumblingWindowOperator(call("TumblingWindow", column("second"), new Literal(ValueType.NUMBER, "10")), null);
		OperatorStats stats = new OperatorStats();
		stats.add(12000, "b");
		stats.add(1000, "a");
		stats.add(25000, "d");
		stats.add(9999, "c");
		stats.add(10000, "e");
		stats.add(-1, "f");
		assertEquals("[-10000, 0) [f]\n[0, 10000) [a, c]\n[10000, 20000) [e, b]\n[20000, 30000) [d]\n", window.evaluate(stats).toString());
	}

	@Test
	void theCallMustGiveAUnitAndAWholeSize()
	{
		assertEquals("TumblingWindow is written TumblingWindow(unit, size).", assertThrows(ParseException.class,
			() -> new TumblingWindowOperator(call("HoppingWindow", column("second"), new Literal(10L)), null)).getMessage());
		assertThrows(ParseException.class, () -> new TumblingWindowOperator(call("TumblingWindow", column("second")), null));
		assertThrows(ParseException.class, () -> new TumblingWindowOperator(call("TumblingWindow", column("week"), new Literal(1L)), null));
		assertThrows(ParseException.class, () -> new TumblingWindowOperator(call("TumblingWindow", column("hour"), new Literal(ValueType.NUMBER, "1.5")), null));
		assertThrows(ParseException.class, () -> new TumblingWindowOperator(call("TumblingWindow", column("hour"), new Literal(0L)), null));
	}

	@Test
	void aTimeSpanPairsItsStartAndEndSlices()
	{
		TimeSpanSlicing span = new TimeSpanSlicing(3600, "Start", "End");
		Slice start = new Slice(column("start"));
		Slice end = new Slice(column("END"));
		Slice other = new Slice(column("Other"));
		span.linkSlice(other, true);
		span.linkSlice(end, true);
		assertFalse(span.hasStartSlices());
		span.linkSlice(start, true);
		span.linkSlice(end, false);
		assertTrue(span.hasEndSlices());
		assertSame(end, start.getEnd());
		assertSame(start, end.getStart());
		assertNull(other.getEnd());
		Identifier id = column("x");
		span.addSeen(id);
		assertTrue(span.isSeen(id));
		assertEquals("<SlicingMode:TimeSpan(3600 s, Start/End)>", span.toString());
		assertThrows(RuntimeException.class, () -> new SlicingMode(SlicingMode.SlicingType.TimeSpan));
	}
}
