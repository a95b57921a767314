package de.obvara.tools.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of listener registrations at several objects, so that they can
 * be removed together.
 * <p>
 * Registrations are renewed in passes: each pass calls {@link #arm} for every
 * object still of interest, then {@link #disarmRemaining()} removes the
 * registrations not armed again in that pass.
 */
public class NotificationSet {

	/**
	 * One registration.
	 */
	private static final class Entry {
		/**
		 * The flag is set by every arm in the current pass and cleared by disarmRemaining. A new
		 * entry starts armed, so it survives the pass it was added in.
		 */
		private boolean armed;

		private final INotificationListener listener;

		private final INotificationSupport target;

		private final EventType type;

		Entry(INotificationSupport target, EventType type,
				INotificationListener listener) {
			this.target = target;
			this.type = type;
			this.listener = listener;
		}

		boolean matches(Object otherTarget, EventType otherType,
				INotificationListener otherListener) {
			// Targets are compared by identity, types by name and listeners with equals.
			return target == otherTarget && type.equals(otherType)
					&& listener.equals(otherListener);
		}
	}

	private final List<Entry> entries = new ArrayList<>();

	public NotificationSet() {
		super();
	}

	/**
	 * Register <code>listener</code> for <code>type</code> at
	 * <code>target</code> unless it is registered already, and mark the
	 * registration as armed in this pass. A <code>null</code> target is
	 * ignored.
	 */
	public synchronized void arm(INotificationSupport target, EventType type,
			INotificationListener listener) {
		if (target == null) {
			return;
		}
		for (Entry entry : entries) {
			if (entry.matches(target, type, listener)) {
				entry.armed = true;
				return;
			}
		}
		Entry entry = new Entry(target, type, listener);
		entry.armed = true;
		// The listener is registered at the target before the entry is recorded. If
		// addNotificationListener throws, nothing is recorded.
		target.addNotificationListener(type, listener);
		entries.add(entry);
	}

	/**
	 * Remove all registrations.
	 */
	public synchronized void disarm() {
		for (Entry entry : entries) {
			entry.target.removeNotificationListener(entry.type, entry.listener);
		}
		// After this call the next arm registers anew, even for pairs that were armed before.
		entries.clear();
	}

	/**
	 * Remove the registrations not armed since the last call and start a new
	 * pass.
	 */
	public synchronized void disarmRemaining() {
		// For example, arm(a), arm(b), then disarmRemaining keeps both and resets their flags. If
		// the next pass arms only a, the following disarmRemaining unregisters b.
		for (Iterator<Entry> it = entries.iterator(); it.hasNext();) {
			Entry entry = it.next();
			if (entry.armed) {
				entry.armed = false;
			} else {
				entry.target.removeNotificationListener(entry.type,
						entry.listener);
				it.remove();
			}
		}
	}
}
