package de.obvara.tools.transaction;

/**
 * The standard {@link ITransactionManager}: keeps the transaction state of
 * each thread. {@link #get()} answers the manager for the current thread.
 */
public class TransactionManager implements ITransactionManager {

	/**
	 * The transaction state of a thread.
	 */
	private static final class State {
		private int depth;

		private boolean rollbackOnly;
	}

	private static final TransactionManager DEFAULT = new TransactionManager();

	/**
	 * No entry means the default; set(null) removes the entry instead of storing null.
	 */
	private static final ThreadLocal<ITransactionManager> INSTALLED = new ThreadLocal<>();

	/**
	 * The manager for the current thread.
	 * 
	 * @return the manager
	 */
	public static ITransactionManager get() {
		ITransactionManager result = INSTALLED.get();
		return result == null ? DEFAULT : result;
	}

	/**
	 * Install <code>manager</code> for the current thread;
	 * <code>null</code> reinstalls the default.
	 */
	protected static void set(ITransactionManager manager) {
		if (manager == null) {
			INSTALLED.remove();
		} else {
			INSTALLED.set(manager);
		}
	}

	/**
	 * Per manager and per thread, so an exclusive manager starts at depth 0 even inside a
	 * transaction of another manager.
	 */
	private final ThreadLocal<State> states = ThreadLocal.withInitial(State::new);

	protected TransactionManager() {
		super();
	}

	@Override
	public void begin() {
		states.get().depth++;
	}

	@Override
	public void commit() {
		State state = states.get();
		// commit or rollback without begin fails.
		if (state.depth == 0) {
			throw new IllegalStateException("no transaction"); //$NON-NLS-1$
		}
		state.depth--;
		if (state.depth == 0) {
			boolean rolledBack = state.rollbackOnly;
			// The state is removed before the throw, so the thread starts clean after a
			// rolled-back transaction.
			states.remove();
			if (rolledBack) {
				throw new IllegalStateException(
						"transaction was rolled back"); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void rollback() {
		State state = states.get();
		if (state.depth == 0) {
			throw new IllegalStateException("no transaction"); //$NON-NLS-1$
		}
		state.depth--;
		// Only a nested rollback needs the mark; the outermost one ends the transaction and drops
		// the state.
		if (state.depth == 0) {
			states.remove();
		} else {
			state.rollbackOnly = true;
		}
	}
}
