package com.rentatix.batch.common;

import de.obvara.batch.kernel.BatchRun;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.List;

/**
 * Tree node of the batch editor listing the runs performed in a session; it changes with the
 * session.
 */
public class BatchSessionRuns implements IPresentationSupport, INotificationSupport {

	private final BatchSession session;

	public BatchSessionRuns(BatchSession session) {
		this.session = session;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		// Listeners are registered on the session, so this node also changes when a new current
		// run is created.
		session.addNotificationListener(type, listener);
	}

	public List<BatchRun> getRuns() {
		// Each call gives a fresh snapshot, and a returned list does not follow later runs.
		return session.getRuns();
	}

	@Override
	public String getDescription() {
		// Description, tip and toString all give the label.
		return getLabel();
	}

	@Override
	public String getIconName() {
		return "icons/batchruns"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("BatchSessionRuns.label"); //$NON-NLS-1$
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
