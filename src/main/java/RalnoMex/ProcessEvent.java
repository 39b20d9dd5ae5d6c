package RalnoMex;

/**
 * The occasion a process tells its listener of (a start, an end, a step's start, end or error).
 */
public class ProcessEvent
{
}
