package RalnoMex;

/**
 * The columns a function or an operator of a query is bound in.
 */
public interface ColumnContext
{
}
