package RalnoMex;

/**
 * A node of a parsed query, as the part a resolver or a function lookup is asked about.
 */
public interface Node
{
}
