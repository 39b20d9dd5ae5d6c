package RalnoMex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A value written in the statement, or given for one of its parameters.
 */
public class ConstantExpression extends BaseExpression
{
	private Object value;

	public ConstantExpression(Object value)
	{
		this.value = value;
	}

	@Override
	public Object evaluate(EvalContext context, RowSet row)
	{
		return value;
	}

	@Override
	public DataType getDataType(EvalContext context)
	{
		int type = value instanceof Long || value instanceof Integer ? Types.BIGINT : value instanceof BigDecimal ? Types.DECIMAL
			: value instanceof Double ? Types.DOUBLE : value instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR;
		return new DataType(type, -1, -1, -1);
	}
}
