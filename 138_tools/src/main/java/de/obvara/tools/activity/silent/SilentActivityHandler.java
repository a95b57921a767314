package de.obvara.tools.activity.silent;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.IActivityView;

/**
 * Base of handlers answering activities without user interaction (for
 * applications without a user interface). An exception while answering fails
 * the activity.
 */
public abstract class SilentActivityHandler implements IActivityHandler {

	protected SilentActivityHandler() {
		super();
	}

	@Override
	public final <R> IActivityView activityEnter(IActivity<R> activity) {
		try {
			// Runs in the caller's thread. A RuntimeException fails the activity and yields a null
			// view, so callers must accept null.
			return basicActivityEnter(activity);
		} catch (RuntimeException e) {
			activity.fail(e);
			return null;
		}
	}

	/**
	 * Answer <code>activity</code> (usually by completing it at once).
	 * 
	 * @return the view of the activity or <code>null</code>
	 */
	protected abstract <R> IActivityView basicActivityEnter(IActivity<R> activity);
}
