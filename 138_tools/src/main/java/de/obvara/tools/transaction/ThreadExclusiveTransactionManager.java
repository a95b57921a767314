package de.obvara.tools.transaction;

/**
 * A transaction manager used by one thread alone, for batch work that must
 * not take part in the transactions of others. {@link #install()} makes it the
 * manager of the current thread, {@link #restore()} reinstalls the one before.
 */
public class ThreadExclusiveTransactionManager extends TransactionManager {

	/**
	 * Install a new exclusive manager for the current thread.
	 * 
	 * @return the manager, to be restored when done
	 */
	public static ThreadExclusiveTransactionManager install() {
		// Remembers the manager active so far, the default if none was installed; the new manager
		// counts its own depth per thread, apart from that one.
		ThreadExclusiveTransactionManager result = new ThreadExclusiveTransactionManager(
				get());
		set(result);
		return result;
	}

	/**
	 * Reinstalled by restore; it may be the default manager.
	 */
	private final ITransactionManager previous;

	protected ThreadExclusiveTransactionManager(ITransactionManager previous) {
		super();
		this.previous = previous;
	}

	/**
	 * Reinstall the manager that was active before {@link #install()}.
	 */
	public void restore() {
		set(previous);
	}
}
