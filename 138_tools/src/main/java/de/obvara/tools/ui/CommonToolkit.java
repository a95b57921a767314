package de.obvara.tools.ui;

import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;

/**
 * The toolkit of AWT (id "AWT"), and the base of other toolkits: code runs in the AWT event
 * dispatch thread.
 */
public class CommonToolkit extends Toolkit {

	public CommonToolkit() {
		super();
	}

	@Override
	public void beep() {
		// In silent mode nothing is signalled.
		if (isUseSilentHandler()) {
			return;
		}
		try {
			java.awt.Toolkit.getDefaultToolkit().beep();
		} catch (HeadlessException e) {
			// no sound without a screen
		}
	}

	@Override
	protected String getToolkitID() {
		return "AWT"; //$NON-NLS-1$
	}

	@Override
	public void invokeInUI(Runnable runnable) {
		// Same as invokeUpdate: runs at once on the dispatch thread, otherwise queued.
		invokeUpdate(runnable);
	}

	@Override
	public void invokeLater(Runnable runnable) {
		EventQueue.invokeLater(runnable);
	}

	@Override
	public void invokeNow(Runnable runnable) {
		// invokeAndWait refuses to run on the dispatch thread itself, so the runnable is called
		// directly there.
		if (EventQueue.isDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(runnable);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the runnable's own exception so callers see it as if called directly.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
	}

	@Override
	public void invokeUpdate(Runnable runnable) {
		if (EventQueue.isDispatchThread()) {
			runnable.run();
		} else {
			EventQueue.invokeLater(runnable);
		}
	}

	/**
	 * True if the user is not to be asked or signalled (silent mode).
	 */
	protected boolean isUseSilentHandler() {
		return isSilent();
	}
}
