package RalnoMex;

/**
 * The kind of a SQL statement; SP is a stored procedure call (EXEC).
 */
public enum StatementType
{
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	SP
}
