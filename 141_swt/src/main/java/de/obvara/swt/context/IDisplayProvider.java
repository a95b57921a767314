package de.obvara.swt.context;

import org.eclipse.swt.widgets.Display;

/**
 * Provides the SWT display of the application and runs its lifetime.
 */
public interface IDisplayProvider {

	/**
	 * @return the display, <code>null</code> if there is none (yet)
	 */
	public Display getDisplay();

	/**
	 * End the display's event loop.
	 */
	public void terminate();

	/**
	 * Wait until {@link #terminate()} was called (a provider owning the UI thread runs the event
	 * loop meanwhile).
	 */
	public void waitTerminate() throws InterruptedException;

}
