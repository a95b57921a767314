package de.obvara.tools.activity;

import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;

/**
 * Follows the lifecycle of the activities it is told about (see
 * {@link #activityEnter(IActivity)}): the activity was entered, changed an
 * attribute, finished, failed and is done. Each step calls a
 * <code>submitActivityXxx</code> hook; subclasses forward the steps, e.g. as
 * messages to a client. The results of the hooks are not used here.
 */
public class ActivityLifecycleMonitor implements IActivityClient {

	public ActivityLifecycleMonitor() {
		super();
	}

	/**
	 * Follow <code>activity</code> from now on; it was just entered.
	 */
	@Override
	public void activityEnter(IActivity<?> activity) {
		follow(activity);
	}

	/**
	 * The type parameter lets the callback take the activity's result type.
	 */
	private <R> void follow(final IActivity<R> activity) {
		// Kept in a variable so that the very same listener instance can be removed when the
		// activity is done.
		final INotificationListener<AttributeChangedEvent<?, ?>> listener = event -> submitActivityChanged(
				activity, event);
		activity.addNotificationListener(AttributeChangedEvent.ID, listener);
		// On completion the failed or finished hook is submitted; onFinally stops the change
		// listener before the last hook, so later changes are not submitted.
		activity.addTaskCallback(new TaskCallbackAdapter<R>() {
			@Override
			protected void onFailed(TaskFailed failed) {
				submitActivityFailed(activity);
			}

			@Override
			protected void onFinally() {
				activity.removeNotificationListener(AttributeChangedEvent.ID,
						listener);
				submitActivityFinally(activity);
			}

			@Override
			protected void onFinished(R result) {
				submitActivityFinished(activity);
			}
		});
		// Submitted only after the listener and the callback are registered, so changes made by
		// the enter hook are followed.
		submitActivityEnter(activity);
	}

	/**
	 * An attribute of <code>activity</code> changed.
	 * 
	 * @return a result of the subclass, not used here
	 */
	@SuppressWarnings("rawtypes")
	protected Object submitActivityChanged(IActivity<?> activity,
			AttributeChangedEvent event) {
		return null;
	}

	/**
	 * <code>activity</code> was entered.
	 * 
	 * @return a result of the subclass, not used here
	 */
	protected <R> Object submitActivityEnter(IActivity<R> activity) {
		return null;
	}

	/**
	 * <code>activity</code> failed or was cancelled.
	 * 
	 * @return a result of the subclass, not used here
	 */
	protected Object submitActivityFailed(IActivity<?> activity) {
		return null;
	}

	/**
	 * <code>activity</code> is done (after finished or failed).
	 * 
	 * @return a result of the subclass, not used here
	 */
	protected Object submitActivityFinally(IActivity<?> activity) {
		return null;
	}

	/**
	 * <code>activity</code> finished.
	 * 
	 * @return a result of the subclass, not used here
	 */
	protected Object submitActivityFinished(IActivity<?> activity) {
		return null;
	}
}
