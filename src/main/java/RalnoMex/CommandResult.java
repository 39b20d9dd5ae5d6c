package RalnoMex;

/**
 * How a request ended, handed to each ResponseBase's handleResult; the handlers here read only the status.
 */
public class CommandResult
{
}
