package de.obvara.tools.session;

import de.obvara.tools.component.SingletonProvider;

/**
 * The activity context of the current thread: {@link #get()} gives the context in use, or a new
 * one when there is none or the last one ended.
 */
@SingletonProvider
public class ActivityContext implements IActivityContext {

	private static final ThreadLocal<ActivityContext> Current = new ThreadLocal<>();

	public static IActivityContext get() {
		ActivityContext result = Current.get();
		// An ended context is replaced, so work after the outermost release starts a fresh
		// activity instead of reusing the old one.
		if (result == null || result.isEnded()) {
			result = new ActivityContext();
			Current.set(result);
		}
		return result;
	}

	private int depth;

	private boolean ended;

	protected ActivityContext() {
		super();
	}

	@Override
	public synchronized Object acquire() {
		depth++;
		return Integer.valueOf(depth);
	}

	@Override
	public synchronized boolean isEnded() {
		return ended;
	}

	@Override
	public synchronized void release(Object mark) {
		if (mark instanceof Integer) {
			// Releasing a mark also leaves every part entered after it: with depth 3, release of
			// mark 2 sets depth 1; min keeps an old mark from raising the depth.
			depth = Math.min(depth, ((Integer) mark).intValue() - 1);
		} else {
			depth--;
		}
		// Depth is clamped at 0, so extra releases cannot make it negative.
		if (depth <= 0) {
			depth = 0;
			ended = true;
			// Only the context still bound to the calling thread is unbound; a context released
			// from another thread leaves that thread's binding alone.
			if (Current.get() == this) {
				Current.remove();
			}
		}
	}

}
