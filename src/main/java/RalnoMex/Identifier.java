package RalnoMex;

/**
 * A part of a parsed statement: an expression or a condition.
 */
public abstract class Identifier
{
}
