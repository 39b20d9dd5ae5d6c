package RalnoMex;

/**
 * What an expression or a result column gives: whether it sums up rows (an aggregate).
 */
public interface ResultInfo
{
	boolean isAggregate();
}
