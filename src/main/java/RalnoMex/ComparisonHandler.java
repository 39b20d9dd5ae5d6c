package RalnoMex;

/**
 * Compares two values: true, false, or null when the comparison is unknown (a null value).
 */
public interface ComparisonHandler
{
	Object compare(Object left, Object right, ComparisonOperator op) throws Exception;
}
