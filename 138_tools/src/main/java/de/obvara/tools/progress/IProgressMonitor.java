package de.obvara.tools.progress;

/**
 * Receives the progress of a long running task: the task begins with an
 * amount of work, reports the work done and sub tasks, and ends. The task
 * checks {@link #isCancelled()} to stop early.
 */
public interface IProgressMonitor {

	/**
	 * The task begins.
	 * 
	 * @param name
	 *            the name of the task
	 * @param totalWork
	 *            the amount of work to be done
	 */
	public void begin(String name, float totalWork);

	/**
	 * The task ended.
	 */
	public void end();

	/**
	 * <code>true</code> if the task should stop.
	 * 
	 * @return whether the task is cancelled
	 */
	public boolean isCancelled();

	/**
	 * The task continues with a new step.
	 * 
	 * @param name
	 *            the name of the step
	 */
	public void subTask(String name);

	/**
	 * Some work was done.
	 * 
	 * @param work
	 *            the amount of work done since the last report
	 */
	public void worked(float work);
}
