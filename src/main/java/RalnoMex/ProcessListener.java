package RalnoMex;

/**
 * Follows a process that runs its steps apart (BatchExecutor): its start and end and each step's.
 */
public interface ProcessListener
{
	void onStart(ProcessEvent event);

	void onFinish(ProcessEvent event);

	void onCancel(ProcessEvent event);

	void onStepStart(ProcessEvent event, ProcessStep step);

	void onStepComplete(ProcessEvent event, ProcessStep step);

	void onStepError(ProcessEvent event, ProcessStep step, Exception ex);

	void onMessage(String message);
}
