package de.obvara.tools.transaction;

/**
 * Demarcates transactions. Transactions nest: only the outermost
 * {@link #commit()} ends the transaction, a {@link #rollback()} marks the
 * whole transaction as rolled back.
 */
public interface ITransactionManager {

	/**
	 * Each begin is to be matched by exactly one commit or rollback.
	 */
	public void begin();

	public void commit();

	public void rollback();
}
