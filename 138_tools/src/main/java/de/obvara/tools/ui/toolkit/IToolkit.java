package de.obvara.tools.ui.toolkit;

/**
 * The user interface of the application as far as the libraries need it: whether the user can
 * be asked, and running code in the user interface thread.
 */
public interface IToolkit {

	/**
	 * Runs <code>runnable</code> in the user interface thread and waits for it.
	 */
	public void invokeNow(Runnable runnable);

	/**
	 * True if the application runs without user interaction.
	 */
	public boolean isSilent();
}
