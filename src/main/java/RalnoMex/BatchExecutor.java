package RalnoMex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the steps submitted on at most maxThreads threads and tells the listener of each one's start,
 * end or error, of its own start when it is made and of its end at shutdown.
 */
public class BatchExecutor
{
	private ProcessListener listener;
	private ExecutorService threads;

	public BatchExecutor(ProcessListener listener, int maxThreads)
	{
		this.listener = listener;
		this.threads = Executors.newFixedThreadPool(Math.max(maxThreads, 1));
		listener.onStart(new ProcessEvent());
	}

	public void submit(final ProcessStep step)
	{
		threads.execute(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onStepStart(new ProcessEvent(), step);
				try
				{
					step.execute();
				}
				catch (Exception ex)
				{
					listener.onStepError(new ProcessEvent(), step, ex);
					return;
				}
				listener.onStepComplete(new ProcessEvent(), step);
			}
		});
	}

	/**
	 * Lets the steps submitted end and takes no more.
	 */
	public void shutdown()
	{
		threads.shutdown();
		try
		{
			threads.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
		listener.onFinish(new ProcessEvent());
	}
}
