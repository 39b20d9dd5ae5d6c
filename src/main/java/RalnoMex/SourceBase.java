package RalnoMex;

/**
 * A source of a query's rows.
 */
public interface SourceBase
{
}
