package RalnoMex;

import java.math.BigDecimal;

/**
 * Writes a built condition or expression as SQL text that SqlParser reads back.
 */
public class SqlBuilder
{
	private static final SqlBuilder INSTANCE = new SqlBuilder();

	public static SqlBuilder getInstance()
	{
		return INSTANCE;
	}

	public String toSql(Identifier part)
	{
		StringBuilder sql = new StringBuilder();
		if (part instanceof ComparisonCondition)
		{
			ComparisonCondition comparison = (ComparisonCondition) part;
			sql.append(toSql(comparison.getLeft())).append(' ').append(ComparisonCondition.operatorText(comparison.getComparison()).toUpperCase())
				.append(' ').append(toSql(comparison.getRight()));
		}
		else if (part instanceof ColumnReference)
		{
			ColumnReference column = (ColumnReference) part;
			sql.append(column.getTable() == null ? "" : SqlExecutor.quote(column.getTable()) + ".").append(SqlExecutor.quote(column.getColumnName()));
		}
		else if (part instanceof FunctionCall)
		{
			sql.append(((FunctionCall) part).getColumnName()).append(toSql(new ExpressionList<Identifier>(((FunctionCall) part).getArguments().toArray(new Identifier[0]))));
		}
		else if (part instanceof ExpressionList)
		{
			for (Object item : ((ExpressionList<?>) part).getItems())
			{
				sql.append(sql.length() == 0 ? "(" : ", ").append(toSql((Identifier) item));
			}
			sql.append(sql.length() == 0 ? "()" : ")");
		}
		else
		{
			Object value = part instanceof ValueExpression ? ((ValueExpression) part).getLiteral().getValue() : ((Literal) part).getValue();
			sql.append(value == null ? "NULL" : value instanceof String ? "'" + ((String) value).replace("'", "''") + "'"
				: value instanceof Double || value instanceof Float ? new BigDecimal(value.toString()).toPlainString()
				: value instanceof Number || value instanceof Boolean ? SqlExecutor.toText(value) : "'" + value + "'");
		}
		return sql.toString();
	}
}
