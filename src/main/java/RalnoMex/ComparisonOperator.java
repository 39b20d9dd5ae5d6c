package RalnoMex;

/**
 * The comparisons of a condition.
 */
public enum ComparisonOperator
{
	EQUAL,
	NOT_EQUAL,
	SMALLER,
	SMALLER_EQUAL,
	BIGGER,
	BIGGER_EQUAL,
	LIKE,
	CONTAINS,
	IS,
	IS_NOT,
	IN,
	NOT_IN,
	DISTINCT_FROM,
	NOT_DISTINCT_FROM
}
