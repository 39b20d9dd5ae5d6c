package RalnoMex;

/**
 * The kind of a SQL statement; SP is a stored procedure call (EXEC), DROP a DROP TABLE.
 */
public enum StatementType
{
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	SP,
	DROP
}
