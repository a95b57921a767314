package com.rentatix.batch.common;

import de.obvara.batch.kernel.BatchRun;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Tree node of the batch editor showing the current run of a session; it changes with the
 * session.
 */
public class BatchSessionCurrentRun implements IPresentationSupport, INotificationSupport {

	private final BatchSession session;

	public BatchSessionCurrentRun(BatchSession session) {
		this.session = session;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		// Listeners are registered on the session, so this node changes with every session event,
		// including changes to the list of runs.
		session.addNotificationListener(type, listener);
	}

	public BatchRun getCurrentRun() {
		// Read on each call, so it follows createRun. It is null before the first run.
		return session.getCurrentRun();
	}

	@Override
	public String getDescription() {
		// Description, tip and toString all give the label.
		return getLabel();
	}

	@Override
	public String getIconName() {
		return "icons/batchrun"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("BatchSessionCurrentRun.label"); //$NON-NLS-1$
	}

	public BatchSession getSession() {
		return session;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		session.removeNotificationListener(type, listener);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
