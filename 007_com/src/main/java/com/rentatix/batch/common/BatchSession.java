package com.rentatix.batch.common;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The runs of a batch in an editor: the current run (created, initialized, then performed) and the
 * runs performed before.
 */
public class BatchSession implements INotificationSupport {

	private final Batch batch;

	private BatchRun currentRun;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Guarded by its own monitor, which getRuns and perform lock. currentRun is not guarded.
	 */
	private final List<BatchRun> runs = new ArrayList<>();

	public BatchSession(Batch batch) {
		this.batch = batch;
	}

	/**
	 * Only attribute-changed events reach these listeners; this class fires them as "currentRun",
	 * "initialized" and "runs".
	 */
	public void addChangeListener(INotificationListener listener) {
		dispatcher.addNotificationListener(AttributeChangedEvent.ID, listener);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Make a new run with <code>args</code> the current run.
	 */
	public void createRun(IArgs args) throws BatchException {
		BatchRun old = currentRun;
		// If createRun throws, the old run stays current and no event is fired.
		currentRun = batch.createRun(args);
		dispatcher.triggerChanged("currentRun", old, currentRun); //$NON-NLS-1$
	}

	public Batch getBatch() {
		return batch;
	}

	/**
	 * The current run, or null before {@link #createRun(IArgs)}.
	 */
	public BatchRun getCurrentRun() {
		return currentRun;
	}

	/**
	 * The runs performed in this session, oldest first.
	 */
	public List<BatchRun> getRuns() {
		synchronized (runs) {
			// Returns an unmodifiable snapshot; runs performed later do not appear in it.
			return Collections.unmodifiableList(new ArrayList<>(runs));
		}
	}

	/**
	 * Initialize the current run (collect its targets).
	 */
	public void initialize() throws BatchException {
		if (currentRun == null) {
			throw new BatchException("no batch run"); //$NON-NLS-1$
		}
		currentRun.initialize();
		// The old value is null, so the event only signals that the current run is now
		// initialized.
		dispatcher.triggerChanged("initialized", null, currentRun); //$NON-NLS-1$
	}

	/**
	 * <code>true</code> if the current run is initialized and not yet started.
	 */
	public boolean isExecutable() {
		// False whenever there is no current run.
		return currentRun != null && currentRun.getState().isInitialized();
	}

	/**
	 * Perform the current run; afterwards it is one of the session's runs.
	 */
	public void perform() throws BatchException {
		if (currentRun == null) {
			throw new BatchException("no batch run"); //$NON-NLS-1$
		}
		BatchRun run = currentRun;
		synchronized (runs) {
			// Performing the same run again lists it only once.
			if (!runs.contains(run)) {
				runs.add(run);
			}
		}
		// The run is listed and announced before start, so listeners see it even if start throws.
		dispatcher.triggerChanged("runs", null, run); //$NON-NLS-1$
		run.start();
	}

	public void removeChangeListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(AttributeChangedEvent.ID, listener);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Resume the suspended current run.
	 */
	public void resume() throws BatchException {
		if (currentRun == null) {
			throw new BatchException("no batch run"); //$NON-NLS-1$
		}
		// No event is fired on resume.
		currentRun.resume();
	}
}
