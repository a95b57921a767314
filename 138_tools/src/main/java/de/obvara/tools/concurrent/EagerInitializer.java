package de.obvara.tools.concurrent;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs eager initializations in the background. Initializations submitted
 * before {@link #release()} wait until the application signals that it has
 * started; later ones start at once.
 */
public class EagerInitializer {

	private static final EagerInitializer ACTIVE = new EagerInitializer();

	public static EagerInitializer get() {
		return ACTIVE;
	}

	private final List<Runnable> pending = new ArrayList<>();

	private boolean released;

	protected EagerInitializer() {
		super();
	}

	/**
	 * <code>true</code> once {@link #release()} was called.
	 */
	public synchronized boolean isReleased() {
		return released;
	}

	/**
	 * Start the initializations held back so far and all later ones.
	 */
	public void release() {
		List<Runnable> tasks;
		synchronized (this) {
			if (released) {
				return;
			}
			released = true;
			// Held-back tasks are copied and cleared under the lock and started outside it; a
			// second release does nothing.
			tasks = new ArrayList<>(pending);
			pending.clear();
		}
		for (Runnable task : tasks) {
			Executor.get().execute(task);
		}
	}

	/**
	 * Run <code>task</code> in the background, after {@link #release()}.
	 */
	public void submit(Runnable task) {
		synchronized (this) {
			// Before release, tasks are only queued, and nothing runs until release is called.
			if (!released) {
				pending.add(task);
				return;
			}
		}
		// After release, tasks go straight to the shared Executor, which forwards the thread
		// locals of this thread.
		Executor.get().execute(task);
	}
}
