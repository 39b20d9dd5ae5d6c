package RalnoMex;

/**
 * What a wait does with the exception that ended it: an interrupt is kept for the thread's owner.
 */
public class Interrupts
{
	public static void handle(Exception ex)
	{
		if (ex instanceof InterruptedException)
		{
			Thread.currentThread().interrupt();
		}
	}
}
