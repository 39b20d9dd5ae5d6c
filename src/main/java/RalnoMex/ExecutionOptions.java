package RalnoMex;

/**
 * The options a request is run with.
 */
public interface ExecutionOptions
{
}
