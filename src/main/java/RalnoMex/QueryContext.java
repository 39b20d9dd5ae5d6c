package RalnoMex;

/**
 * The state of a query being run, as the query planner's parts see it.
 */
public interface QueryContext
{
}
