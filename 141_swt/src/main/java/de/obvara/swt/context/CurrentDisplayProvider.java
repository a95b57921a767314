package de.obvara.swt.context;

import de.obvara.tools.component.IExceptionHandler;

import org.eclipse.swt.widgets.Display;

/**
 * A display provider for the thread that uses it: the display is the one of the current thread
 * (created on first request), {@link #waitTerminate()} runs its event loop until
 * {@link #terminate()}. Exceptions thrown by event handlers go to the exception handler, if any,
 * and the loop goes on.
 */
public class CurrentDisplayProvider implements IDisplayProvider {

	private Display display;

	private IExceptionHandler exceptionHandler;

	private volatile boolean terminated;

	public CurrentDisplayProvider() {
		super();
	}

	@Override
	public synchronized Display getDisplay() {
		// A disposed display is replaced on the next request.
		if (display == null || display.isDisposed()) {
			// The calling thread's display if it has one; otherwise Display.getDefault, which may
			// create one.
			display = Display.getCurrent();
			if (display == null) {
				display = Display.getDefault();
			}
		}
		return display;
	}

	public IExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void setExceptionHandler(IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	@Override
	public void terminate() {
		// Set before wake so the woken loop sees it and exits; volatile makes it visible across
		// threads.
		terminated = true;
		Display current;
		synchronized (this) {
			current = display;
		}
		if (current != null && !current.isDisposed()) {
			// Wakes a loop blocked in sleep so it re-checks the flag.
			current.wake();
		}
	}

	/**
	 * Run the event loop of the display until terminated; must be called on the display's
	 * thread.
	 */
	@Override
	public void waitTerminate() throws InterruptedException {
		Display current = getDisplay();
		// Also ends once the display is disposed.
		while (!terminated && !current.isDisposed()) {
			try {
				if (!current.readAndDispatch()) {
					current.sleep();
				}
			} catch (RuntimeException e) {
				// Without a handler the exception leaves the loop and ends it.
				if (exceptionHandler == null) {
					throw e;
				}
				exceptionHandler.handleException(e);
			}
			// Checked once per dispatch or sleep; Thread.interrupted also clears the flag.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
		}
	}

}
