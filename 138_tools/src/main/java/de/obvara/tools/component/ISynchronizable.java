package de.obvara.tools.component;

/**
 * An object that mirrors an external state and may get out of synch with it.
 */
public interface ISynchronizable {

	/**
	 * <code>true</code> if the external state changed since the last {@link #synch()}.
	 */
	public boolean isOutOfSynch();

	/**
	 * Update this object from the external state.
	 */
	public void synch();

}
