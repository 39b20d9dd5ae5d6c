package RalnoMex;

/**
 * Wakes the threads that wait on a lock.
 */
public class Monitors
{
	public static void signal(Object lock)
	{
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
}
