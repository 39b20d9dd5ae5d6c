package RalnoMex;

/**
 * The area an error comes from.
 */
public enum ErrorCategory
{
	OAUTH,
	HTTP,
	DATA_SOURCE,
	SQL,
	METADATA
}
