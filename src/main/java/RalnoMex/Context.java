package RalnoMex;

/**
 * What the columns of a query are made in (EvalContext).
 */
public interface Context
{
}
