package de.obvara.security.certificate.trustrepository;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object whose costly initialization may run in the background: {@link #initializeWith}
 * starts it on an executor, {@link #waitInitialized()} lets users wait until that run is over.
 * Subclasses put the work into {@link #basicInitialize()}.
 */
public abstract class InitializableObject {

	private static final Logger Log = LoggerFactory.getLogger(InitializableObject.class);

	private Future<?> initialization;

	protected InitializableObject() {
		super();
	}

	/**
	 * The initialization work; it runs at most once per {@link #initializeWith} call.
	 */
	protected abstract void basicInitialize();

	/**
	 * Starts the initialization on <code>executor</code>, unless it has been started before.
	 */
	public synchronized void initializeWith(ExecutorService executor) {
		if (initialization != null) {
			return;
		}
		// The lock makes concurrent calls start only one run. The first executor wins; later calls
		// are ignored even with another executor.
		initialization = executor.submit(this::basicInitialize);
	}

	/**
	 * True if an initialization has been started and is over.
	 */
	public synchronized boolean isInitialized() {
		// This is false before initializeWith and while the run is going. It is also true after a
		// failed run.
		return initialization != null && initialization.isDone();
	}

	/**
	 * Waits until a started background initialization is over; returns at once if none was
	 * started. A failure of the initialization is not passed on here.
	 */
	protected void waitInitialized() {
		Future<?> current;
		synchronized (this) {
			// The future is read under the lock but awaited outside it, so initializeWith and
			// isInitialized don't block meanwhile.
			current = initialization;
		}
		if (current == null) {
			return;
		}
		try {
			current.get();
		} catch (InterruptedException e) {
			// This restores the interrupt flag and returns before the initialization may be over.
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			// The failure is only logged, and the caller goes on with whatever state
			// basicInitialize left.
			Log.warn("background initialization failed", e.getCause()); //$NON-NLS-1$
		}
	}
}
