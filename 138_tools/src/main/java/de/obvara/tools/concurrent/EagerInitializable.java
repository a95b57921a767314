package de.obvara.tools.concurrent;

/**
 * A value that is expensive to create and may be created ahead of its first
 * use by an {@link EagerInitializer}.
 * <p>
 * Whoever needs the value calls {@link #ensureInitialized()}: it returns at
 * once when the value is ready, waits while it is being created and creates
 * it on the calling thread when it is scheduled but not started yet (or when
 * {@link #isInitializationRequired()}).
 * 
 * @param <T>
 *            the type of the value
 */
public abstract class EagerInitializable<T> {

	private static final int STATE_DONE = 3;

	private static final int STATE_NEW = 0;

	private static final int STATE_RUNNING = 2;

	private static final int STATE_SCHEDULED = 1;

	private final Object lock = new Object();

	private int state = STATE_NEW;

	private T value;

	protected EagerInitializable() {
		super();
	}

	/**
	 * Make sure the value is created, see the class comment.
	 */
	protected void ensureInitialized() {
		synchronized (lock) {
			// Another thread is creating the value; wait for it rather than creating a second one.
			while (state == STATE_RUNNING) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// On interrupt it returns without the value and keeps the interrupt flag set,
					// so getValue may still be null.
					Thread.currentThread().interrupt();
					return;
				}
			}
			if (state == STATE_DONE) {
				return;
			}
			// Never scheduled and not required: nothing is created here, and getValue stays null.
			if (state == STATE_NEW && !isInitializationRequired()) {
				return;
			}
		}
		// Reached while scheduled but not yet started, or when required: this thread creates the
		// value itself.
		runInitialize();
		// the background task may have started first: wait for it to finish
		ensureInitialized();
	}

	/**
	 * The value, once created.
	 * 
	 * @return the value or <code>null</code>
	 */
	protected T getValue() {
		synchronized (lock) {
			return value;
		}
	}

	/**
	 * Schedule the creation of the value with <code>initializer</code>, if
	 * this object wants eager initialization.
	 */
	public void initialize(EagerInitializer initializer) {
		if (!isEagerInitializable()) {
			return;
		}
		synchronized (lock) {
			// Only the first call schedules; later calls and calls after creation has started do
			// nothing.
			if (state != STATE_NEW) {
				return;
			}
			state = STATE_SCHEDULED;
		}
		initializer.submit(this::runInitialize);
	}

	/**
	 * Create the value.
	 */
	protected abstract T initializeValue();

	/**
	 * <code>true</code> if the value should be created ahead of its use.
	 */
	protected boolean isEagerInitializable() {
		return true;
	}

	/**
	 * <code>true</code> if {@link #ensureInitialized()} must create the value
	 * even when it was never scheduled.
	 */
	protected boolean isInitializationRequired() {
		return false;
	}

	public boolean isInitialized() {
		synchronized (lock) {
			return state == STATE_DONE;
		}
	}

	private void runInitialize() {
		synchronized (lock) {
			// Whichever of the background task and the caller gets here first does the work; the
			// other returns.
			if (state == STATE_RUNNING || state == STATE_DONE) {
				return;
			}
			state = STATE_RUNNING;
		}
		T newValue = null;
		try {
			newValue = initializeValue();
		} finally {
			synchronized (lock) {
				value = newValue;
				state = STATE_DONE;
				lock.notifyAll();
			}
		}
	}

	/**
	 * Wait for the value, see {@link #ensureInitialized()}.
	 */
	protected void waitInitialized() {
		ensureInitialized();
	}
}
