package de.obvara.tools.activity;

import de.obvara.tools.progress.IProgressMonitor;

/**
 * An activity reporting the progress of a task to the user; it is the
 * {@link IProgressMonitor} of the task. {@link #end()} finishes the activity,
 * cancelling the activity (e.g. by the user) makes {@link #isCancelled()}
 * true. Each progress report triggers an
 * {@link de.obvara.tools.event.AttributeChangedEvent}.
 * 
 * @param <P>
 *            the type of the parent activity
 */
public class ReportStatus<P extends IActivity<?>> extends CommonActivity<Void, P>
		implements IProgressMonitor {

	private String subTaskName;

	private String taskName;

	/**
	 * 0 if the total is unknown.
	 */
	private float work;

	private float worked;

	public ReportStatus(P parent) {
		super(parent);
	}

	@Override
	public void begin(String name, float totalWork) {
		synchronized (lock) {
			this.taskName = name;
			this.work = totalWork;
			// Each begin restarts the count of work done.
			this.worked = 0;
		}
		// No old value is passed for work or worked; listeners read the new value.
		triggerChanged("work", null, totalWork); //$NON-NLS-1$
	}

	@Override
	public void end() {
		// Finishes with a null result.
		finish(null);
	}

	/**
	 * The name of the current step.
	 * 
	 * @return the name or <code>null</code>
	 */
	public String getSubTaskName() {
		synchronized (lock) {
			return subTaskName;
		}
	}

	/**
	 * The name of the task given with {@link #begin(String, float)}.
	 * 
	 * @return the name or <code>null</code>
	 */
	public String getTaskName() {
		synchronized (lock) {
			return taskName;
		}
	}

	/**
	 * The total amount of work; 0 if it is unknown.
	 * 
	 * @return the amount of work
	 */
	public float getWork() {
		synchronized (lock) {
			return work;
		}
	}

	/**
	 * The amount of work done so far.
	 * 
	 * @return the work done
	 */
	public float getWorked() {
		synchronized (lock) {
			return worked;
		}
	}

	@Override
	public void subTask(String name) {
		String oldValue;
		synchronized (lock) {
			oldValue = subTaskName;
			subTaskName = name;
		}
		triggerChanged("subTaskName", oldValue, name); //$NON-NLS-1$
	}

	@Override
	public void worked(float amount) {
		float newValue;
		synchronized (lock) {
			// Amounts add up without a check against the total, e.g. begin with 10 and worked(4)
			// twice gives 8.
			worked += amount;
			newValue = worked;
		}
		triggerChanged("worked", null, newValue); //$NON-NLS-1$
	}
}
