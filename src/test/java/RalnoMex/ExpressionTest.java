package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExpressionTest
{
	private static final String[] ROW = { "3", "4", "abc", "" };

	private static String eval(String formula, int options)
	{
		return Expression.parse(formula, options).evaluate(ROW);
	}

	@Test
	void evaluatesAFormulaAndOneOverTheRow()
	{
		assertEquals("9", Expression.parse("2 ** 3 + 1").evaluate(ROW));
		assertEquals("10", Expression.parse("[0] * 2 + [1]").evaluate(ROW));
	}

	@Test
	void precedenceAssociativityAndUnaryMinus()
	{
		assertEquals("-4", eval("1 - 2 - 3", 0));
		assertEquals("9", eval("(1 + 2) * 3", 0));
		assertEquals("2", eval("[0] - 1", 0));
		assertEquals("-6", eval("2 * (-3)", 0));
		assertEquals("3", eval("7 \\ 2", 0));
		assertEquals("2.5", eval("10 / 4", 0));
		assertEquals("-1", eval("~0", 0));
	}

	@Test
	void comparisonsAndLogicGiveTrueOrFalse()
	{
		assertEquals("true", eval("3 >= 2 && !0", 0));
		assertEquals("false", eval("[0] > [1] || [1] != 4", 0));
		assertEquals("true", eval("[2] =~ 'b.'", 0));
		assertEquals("true", eval("[2] =# 'ABC'", 0));
		assertEquals("true", eval("'abc' < 'abd'", 0));
		assertEquals("false", eval("([0] > [1])", 0));
		// the right side is not computed when the left decides
		assertEquals("false", eval("0 && [9]", 0));
	}

	@Test
	void textsAsNumbersRawAndStrict()
	{
		assertEquals("1", eval("[3] + 1", 0));
		assertEquals("6", eval("'5' + 1", 0));
		assertThrows(ExpressionException.class, () -> eval("'5' + 1", Expression.FLAG_STRICT_TYPE));
		assertEquals("abc", eval("[2]", Expression.FLAG_RAW_RESULT));
		assertEquals("7", eval("[0] + [1]", Expression.FLAG_RAW_RESULT));
	}

	@Test
	void errorsOfComputingAndParsing()
	{
		assertThrows(ExpressionException.class, () -> eval("1 / 0", 0));
		assertThrows(ExpressionException.class, () -> eval("[9] + 1", 0));
		assertThrows(ExpressionException.class, () -> eval("[2] * 2", 0));
		ExpressionException e = assertThrows(ExpressionException.class, () -> eval("1 + $", 0));
		assertEquals(4, e.getPosition());
		assertEquals("Unknown token: $.", e.getMessage());
		assertEquals("Cannot parse operator: =.", assertThrows(ExpressionException.class, () -> eval("1 = 2", 0)).getMessage());
		assertEquals("Invalid expression", assertThrows(ExpressionException.class, () -> eval("2 3", 0)).getMessage());
		assertEquals("Missing ).", assertThrows(ExpressionException.class, () -> eval("1 (2", 0)).getMessage());
	}
}
