package RalnoMex;

/**
 * The kind of JSON value a text is written as (JsonBody), and of a literal, with its java.sql.Types code.
 */
public enum ValueType
{
	NUMBER(java.sql.Types.NUMERIC), STRING(java.sql.Types.VARCHAR), BOOLEAN(java.sql.Types.BOOLEAN);

	private int code;

	ValueType(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
