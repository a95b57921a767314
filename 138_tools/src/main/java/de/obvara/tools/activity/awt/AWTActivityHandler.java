package de.obvara.tools.activity.awt;

import de.obvara.tools.activity.CommonActivityView;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.IActivityView;

import java.awt.EventQueue;

/**
 * Base of handlers presenting activities with AWT/Swing: the presentation
 * ({@link #basicActivityEnter(IActivity)}) runs in the AWT event dispatch
 * thread. An exception there fails the activity.
 */
public abstract class AWTActivityHandler implements IActivityHandler {

	/**
	 * The view of an activity presented by an {@link AWTActivityHandler}.
	 */
	protected static class AWTActivityView extends CommonActivityView {

		private final IActivity<?> activity;

		private final boolean concurrent;

		protected AWTActivityView(IActivity<?> activity, boolean concurrent) {
			super();
			this.activity = activity;
			this.concurrent = concurrent;
		}

		@Override
		public IActivity<?> getActivity() {
			return activity;
		}

		@Override
		public boolean isConcurrent() {
			return concurrent;
		}
	}

	protected AWTActivityHandler() {
		super();
	}

	@Override
	public final <R> IActivityView activityEnter(final IActivity<R> activity) {
		// A RuntimeException fails the activity instead of escaping into the event thread or the
		// caller. Errors are not caught.
		Runnable runnable = () -> {
			try {
				basicActivityEnter(activity);
			} catch (RuntimeException e) {
				activity.fail(e);
			}
		};
		// Off the event thread the presentation is queued, and the view reports it as concurrent.
		boolean concurrent = !EventQueue.isDispatchThread();
		if (concurrent) {
			EventQueue.invokeLater(runnable);
		} else {
			// On the event thread it runs at once, so a modal dialog opened in basicActivityEnter
			// holds this caller until it closes.
			runnable.run();
		}
		return new AWTActivityView(activity, concurrent);
	}

	/**
	 * Present <code>activity</code>; called in the AWT event dispatch thread.
	 * The presentation completes the activity when the user is done.
	 */
	protected abstract <R> void basicActivityEnter(IActivity<R> activity);
}
