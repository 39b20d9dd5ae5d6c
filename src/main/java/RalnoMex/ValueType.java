package RalnoMex;

/**
 * The kind of JSON value a text is written as (JsonBody).
 */
public enum ValueType
{
	NUMBER, STRING, BOOLEAN
}
