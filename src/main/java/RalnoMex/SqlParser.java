package RalnoMex;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Parses the SQL the driver takes:
 * SELECT list FROM table [alias] [[INNER | LEFT [OUTER]] JOIN table [alias] ON condition ...] [WHERE condition]
 * [GROUP BY expression, ...] [HAVING condition] [ORDER BY expression [ASC|DESC], ...] [LIMIT n] [OFFSET m],
 * where a table may be (SELECT ...) alias,
 * INSERT INTO table [(column, ...)] VALUES (value, ...)[, (...)], INSERT INTO table [(column, ...)] SELECT ...,
 * UPDATE table SET column = value, ... [WHERE condition], DELETE FROM table [WHERE condition], DROP TABLE table
 * and EXEC[UTE] procedure [input = value, ...] (an input may be written @input). Expressions may call
 * functions, CAST(x AS type[(n[, m])]) and CASE.
 * Names may be written bare, [bracketed], "quoted" or `quoted`; conditions join comparisons
 * (=, !=, <>, <, <=, >, >=, LIKE, IN (...), IS [NOT] NULL) with AND, OR, NOT and parentheses;
 * ? stands for a parameter.
 */
public class SqlParser
{
	private static final String[] CLAUSES = { "FROM", "WHERE", "ORDER", "LIMIT", "OFFSET", "GROUP", "HAVING", "AS", "ON", "JOIN", "WHEN", "THEN", "ELSE", "END", "INNER", "LEFT",
		"OUTER" };

	private String sql;
	private Vector<String[]> tokens = new Vector<String[]>();
	private int position;
	private int parameters;

	private SqlParser(String sql) throws ApiException
	{
		this.sql = sql;
		tokenize();
	}

	public static SqlStatement parse(String sql) throws ApiException
	{
		SqlParser parser = new SqlParser(sql);
		SqlStatement statement = parser.statement();
		statement.setParameterCount(parser.parameters);
		return statement;
	}

	private void tokenize() throws ApiException
	{
		int i = 0;
		while (i < sql.length())
		{
			char c = sql.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (c == '\'' || c == '"' || c == '`' || c == '[')
			{
				char close = c == '[' ? ']' : c;
				StringBuilder text = new StringBuilder();
				int j = i + 1;
				while (true)
				{
					if (j >= sql.length())
					{
						throw ErrorFactory.sqlError("The statement has an unclosed {0} at position {1}.", String.valueOf(c), String.valueOf(i + 1));
					}
					if (sql.charAt(j) == close && j + 1 < sql.length() && sql.charAt(j + 1) == close)
					{
						text.append(close);
						j += 2;
					}
					else if (sql.charAt(j) == close)
					{
						break;
					}
					else
					{
						text.append(sql.charAt(j++));
					}
				}
				tokens.addElement(new String[] { c == '\'' ? "string" : "name", text.toString(), String.valueOf(i) });
				i = j + 1;
			}
			else if (Character.isDigit(c) || c == '.' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)))
			{
				int j = i;
				while (j < sql.length() && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.'))
				{
					j++;
				}
				tokens.addElement(new String[] { "number", sql.substring(i, j), String.valueOf(i) });
				i = j;
			}
			else if (Character.isLetter(c) || c == '_' || c == '#' || c == '@')
			{
				int j = i;
				while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || "_#@$".indexOf(sql.charAt(j)) >= 0))
				{
					j++;
				}
				tokens.addElement(new String[] { "word", sql.substring(i, j), String.valueOf(i) });
				i = j;
			}
			else
			{
				String two = i + 1 < sql.length() ? sql.substring(i, i + 2) : "";
				String symbol = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||") ? two : String.valueOf(c);
				if ("=<>(),.*?+-/%;".indexOf(symbol.charAt(0)) < 0)
				{
					throw ErrorFactory.sqlError("The statement has an unknown character [{0}] at position {1}.", symbol, String.valueOf(i + 1));
				}
				tokens.addElement(new String[] { "symbol", symbol, String.valueOf(i) });
				i += symbol.length();
			}
		}
		tokens.addElement(new String[] { "end", "", String.valueOf(sql.length()) });
	}

	private String[] peek()
	{
		return tokens.elementAt(position);
	}

	private boolean isKeyword(String word)
	{
		return peek()[0].equals("word") && peek()[1].equalsIgnoreCase(word);
	}

	private boolean isSymbol(String symbol)
	{
		return peek()[0].equals("symbol") && peek()[1].equals(symbol);
	}

	private boolean accept(String wordOrSymbol)
	{
		if (isKeyword(wordOrSymbol) || isSymbol(wordOrSymbol))
		{
			position++;
			return true;
		}
		return false;
	}

	private void expect(String wordOrSymbol) throws ApiException
	{
		if (!accept(wordOrSymbol))
		{
			throw error(wordOrSymbol);
		}
	}

	private ApiException error(String expected)
	{
		String found = peek()[0].equals("end") ? "the end" : "[" + peek()[1] + "]";
		return ErrorFactory.sqlError("Syntax error: {0} found where {1} was expected in [{2}].", found, expected, sql);
	}

	private SqlStatement statement() throws ApiException
	{
		SqlStatement statement;
		if (isKeyword("INSERT"))
		{
			statement = insert();
		}
		else if (isKeyword("SELECT"))
		{
			statement = select();
		}
		else if (isKeyword("UPDATE"))
		{
			statement = update();
		}
		else if (accept("DELETE"))
		{
			accept("FROM");
			statement = new SqlStatement(StatementType.DELETE, sql);
			statement.setTable(name());
			if (accept("WHERE"))
			{
				statement.setCondition(condition());
			}
		}
		else if (accept("EXEC") || accept("EXECUTE"))
		{
			statement = new SqlStatement(StatementType.SP, sql);
			statement.setTable(name());
			Vector<SelectColumn> values = new Vector<SelectColumn>();
			while (!peek()[0].equals("end") && !isSymbol(";"))
			{
				String input = name();
				statement.getColumns().addElement(new ColumnReference(null, input.startsWith("@") ? input.substring(1) : input));
				expect("=");
				values.addElement(expression());
				if (!accept(","))
				{
					break;
				}
			}
			statement.getValues().addElement(values);
		}
		else if (accept("DROP"))
		{
			expect("TABLE");
			statement = new SqlStatement(StatementType.DROP, sql);
			statement.setTable(name());
		}
		else
		{
			throw error("SELECT, INSERT, UPDATE, DELETE, EXEC or DROP");
		}
		accept(";");
		if (!peek()[0].equals("end"))
		{
			throw error("the end of the statement");
		}
		return statement;
	}

	/**
	 * INSERT INTO table [(column, ...)] VALUES (value, ...)[, (...)] or INSERT INTO table [(column, ...)] SELECT ...
	 */
	private SqlStatement insert() throws ApiException
	{
		SqlStatement statement = new SqlStatement(StatementType.INSERT, sql);
		expect("INSERT");
		expect("INTO");
		statement.setTable(name());
		if (accept("("))
		{
			do
			{
				statement.getColumns().addElement(new ColumnReference(null, name()));
			}
			while (accept(","));
			expect(")");
		}
		if (isKeyword("SELECT"))
		{
			statement.setSource(select());
			return statement;
		}
		expect("VALUES");
		do
		{
			Vector<SelectColumn> row = new Vector<SelectColumn>();
			expect("(");
			do
			{
				row.addElement(expression());
			}
			while (accept(","));
			expect(")");
			statement.getValues().addElement(row);
		}
		while (accept(","));
		return statement;
	}

	/**
	 * UPDATE table SET column = value, ... [WHERE condition]: the columns and one row of values.
	 */
	private SqlStatement update() throws ApiException
	{
		SqlStatement statement = new SqlStatement(StatementType.UPDATE, sql);
		expect("UPDATE");
		statement.setTable(name());
		expect("SET");
		Vector<SelectColumn> values = new Vector<SelectColumn>();
		do
		{
			statement.getColumns().addElement(new ColumnReference(null, name()));
			expect("=");
			values.addElement(expression());
		}
		while (accept(","));
		statement.getValues().addElement(values);
		if (accept("WHERE"))
		{
			statement.setCondition(condition());
		}
		return statement;
	}

	/**
	 * A SELECT, whose text is the statement's from the SELECT on.
	 */
	private SqlStatement select() throws ApiException
	{
		SqlStatement statement = new SqlStatement(StatementType.SELECT, sql.substring(Integer.parseInt(peek()[2])));
		expect("SELECT");
		do
		{
			statement.getColumns().addElement(selectItem());
		}
		while (accept(","));
		if (accept("FROM"))
		{
			table(statement);
			while (isKeyword("JOIN") || isKeyword("INNER") || isKeyword("LEFT"))
			{
				SqlStatement join = new SqlStatement(StatementType.SELECT, sql);
				join.setOuter(accept("LEFT"));
				if (!join.isOuter() || !accept("OUTER"))
				{
					accept("INNER");
				}
				expect("JOIN");
				table(join);
				expect("ON");
				join.setCondition(condition());
				statement.getJoins().addElement(join);
			}
		}
		if (accept("WHERE"))
		{
			int start = Integer.parseInt(peek()[2]);
			statement.setCondition(condition());
			statement.setCriteria(sql.substring(start, Integer.parseInt(peek()[2])).trim());
		}
		if (accept("GROUP"))
		{
			expect("BY");
			do
			{
				statement.getGroupBy().addElement(expression());
			}
			while (accept(","));
		}
		if (accept("HAVING"))
		{
			statement.setHaving(condition());
		}
		if (accept("ORDER"))
		{
			expect("BY");
			do
			{
				SelectColumn expression = aliased(statement, expression());
				boolean descending = accept("DESC");
				if (!descending)
				{
					accept("ASC");
				}
				statement.getOrderBy().addElement(new OrderByItem(expression, descending));
			}
			while (accept(","));
		}
		int count = -1;
		int offset = 0;
		if (accept("LIMIT"))
		{
			count = integer();
		}
		if (accept("OFFSET"))
		{
			offset = integer();
		}
		statement.setLimit(count, offset);
		return statement;
	}

	/**
	 * A table of the FROM or a JOIN, or (SELECT ...) alias, with its alias.
	 */
	private void table(SqlStatement statement) throws ApiException
	{
		if (accept("("))
		{
			statement.setSource(select());
			expect(")");
		}
		else
		{
			statement.setTable(name());
		}
		if (accept("AS") || peek()[0].equals("name") || peek()[0].equals("word") && !isClause() || statement.getSource() != null)
		{
			statement.setTableAlias(name());
		}
	}

	/**
	 * The select list's expression when the expression is one of its aliases.
	 */
	private static SelectColumn aliased(SqlStatement statement, SelectColumn expression)
	{
		if (expression instanceof ColumnReference && ((ColumnReference) expression).getTable() == null)
		{
			for (SelectColumn column : statement.getColumns())
			{
				if (column.getAlias() != null && column.getAlias().equalsIgnoreCase(expression.getColumnName()))
				{
					return column;
				}
			}
		}
		return expression;
	}

	private boolean isClause()
	{
		for (String clause : CLAUSES)
		{
			if (isKeyword(clause))
			{
				return true;
			}
		}
		return false;
	}

	private SelectColumn selectItem() throws ApiException
	{
		if (accept("*"))
		{
			return new RowIdReference(null);
		}
		if (!peek()[0].equals("string") && !peek()[0].equals("number") && tokens.elementAt(position + 1)[1].equals(".")
			&& tokens.elementAt(position + 2)[1].equals("*"))
		{
			String table = name();
			position += 2;
			return new RowIdReference(table);
		}
		SelectColumn column = expression();
		if (accept("AS") || peek()[0].equals("name") || peek()[0].equals("word") && !isClause())
		{
			column.setAlias(name());
		}
		return column;
	}

	private String name() throws ApiException
	{
		if (!peek()[0].equals("word") && !peek()[0].equals("name"))
		{
			throw error("a name");
		}
		return tokens.elementAt(position++)[1];
	}

	private int integer() throws ApiException
	{
		if (!peek()[0].equals("number") || peek()[1].indexOf('.') >= 0)
		{
			throw error("a whole number");
		}
		return Integer.parseInt(tokens.elementAt(position++)[1]);
	}

	private Condition condition() throws ApiException
	{
		Condition left = conjunction();
		while (accept("OR"))
		{
			left = new LogicalCondition(left, LogicalCondition.Operator.OR, conjunction());
		}
		return left;
	}

	private Condition conjunction() throws ApiException
	{
		Condition left = negation();
		while (accept("AND"))
		{
			left = new LogicalCondition(left, LogicalCondition.Operator.AND, negation());
		}
		return left;
	}

	private Condition negation() throws ApiException
	{
		if (accept("NOT"))
		{
			return new NotFilter(negation());
		}
		return predicate();
	}

	private Condition predicate() throws ApiException
	{
		if (isSymbol("("))
		{
			int start = position;
			int counted = parameters;
			try
			{
				position++;
				Condition inner = condition();
				expect(")");
				return inner;
			}
			catch (ApiException ex)
			{
				position = start;
				parameters = counted;
			}
		}
		SelectColumn left = expression();
		if (accept("IS"))
		{
			boolean not = accept("NOT");
			expect("NULL");
			return new ComparisonCondition(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, new Literal(null));
		}
		boolean not = accept("NOT");
		if (accept("IN"))
		{
			expect("(");
			ExpressionList<SelectColumn> values = new ExpressionList<SelectColumn>();
			do
			{
				values.add(expression());
			}
			while (accept(","));
			expect(")");
			return new ComparisonCondition(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, values);
		}
		if (accept("LIKE"))
		{
			Condition like = new ComparisonCondition(left, ComparisonOperator.LIKE, expression());
			return not ? new NotFilter(like) : like;
		}
		if (not)
		{
			throw error("IN or LIKE");
		}
		String[] operators = { "=", "!=", "<>", "<", "<=", ">", ">=" };
		ComparisonOperator[] comparisons = { ComparisonOperator.EQUAL, ComparisonOperator.NOT_EQUAL, ComparisonOperator.NOT_EQUAL,
			ComparisonOperator.SMALLER, ComparisonOperator.SMALLER_EQUAL, ComparisonOperator.BIGGER, ComparisonOperator.BIGGER_EQUAL };
		for (int i = 0; i < operators.length; i++)
		{
			if (accept(operators[i]))
			{
				return new ComparisonCondition(left, comparisons[i], expression());
			}
		}
		throw error("a comparison");
	}

	/**
	 * CASE [value] WHEN x THEN y ... [ELSE z] END: the function CASE with the value (NULL for the
	 * searched CASE, whose WHENs are conditions), the WHEN and THEN pairs and the ELSE.
	 */
	private SelectColumn caseExpression() throws ApiException
	{
		expect("CASE");
		Vector<Identifier> arguments = new Vector<Identifier>();
		boolean searched = isKeyword("WHEN");
		arguments.addElement(searched ? new Literal(null) : expression());
		expect("WHEN");
		do
		{
			arguments.addElement(searched ? condition() : expression());
			expect("THEN");
			arguments.addElement(expression());
		}
		while (accept("WHEN"));
		if (accept("ELSE"))
		{
			arguments.addElement(expression());
		}
		expect("END");
		return new FunctionCall("CASE", arguments);
	}

	private SelectColumn expression() throws ApiException
	{
		String[] token = peek();
		if (accept("?"))
		{
			return new Parameter(++parameters);
		}
		if (token[0].equals("string"))
		{
			position++;
			return new Literal(token[1]);
		}
		if (token[0].equals("number") || isSymbol("-") && tokens.elementAt(position + 1)[0].equals("number"))
		{
			String sign = accept("-") ? "-" : "";
			String number = sign + tokens.elementAt(position++)[1];
			try
			{
				return new Literal(number.indexOf('.') >= 0 ? (Object) new BigDecimal(number) : (Object) Long.valueOf(number));
			}
			catch (NumberFormatException ex)
			{
				throw ErrorFactory.sqlError("[{0}] is not a number.", number);
			}
		}
		if (accept("NULL"))
		{
			return new Literal(null);
		}
		if (isKeyword("TRUE") || isKeyword("FALSE"))
		{
			return new Literal(Boolean.valueOf(tokens.elementAt(position++)[1].equalsIgnoreCase("true")));
		}
		if (accept("("))
		{
			SelectColumn inner = expression();
			expect(")");
			return inner;
		}
		if (isKeyword("CASE"))
		{
			return caseExpression();
		}
		if (isKeyword("CAST") && tokens.elementAt(position + 1)[1].equals("("))
		{
			position += 2;
			Vector<Identifier> arguments = new Vector<Identifier>();
			arguments.addElement(expression());
			expect("AS");
			arguments.addElement(new Literal(name()));
			if (accept("("))
			{
				do
				{
					arguments.addElement(new Literal(Long.valueOf(integer())));
				}
				while (accept(","));
				expect(")");
			}
			expect(")");
			return new FunctionCall("CAST", arguments);
		}
		String name = name();
		if (accept("("))
		{
			Vector<Identifier> arguments = new Vector<Identifier>();
			if (!accept(")"))
			{
				do
				{
					arguments.addElement(accept("*") ? new RowIdReference(null) : expression());
				}
				while (accept(","));
				expect(")");
			}
			return new FunctionCall(name, arguments);
		}
		if (accept("."))
		{
			return new ColumnReference(name, name());
		}
		return new ColumnReference(null, name);
	}
}
