package RalnoMex;

/**
 * The base of the functions of request and reply templates.
 */
public abstract class AbstractFunction implements FormatterFunction
{
}
