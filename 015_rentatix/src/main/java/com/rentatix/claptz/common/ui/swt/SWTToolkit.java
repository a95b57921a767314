/*
 * Provides the SWT implementation of the application toolkit: building one makes it the global
 * Toolkit, installs an SWTDialogMapper and runs initialize. initialize reads the silent flag from
 * the command line, routes JFace safe-runnable and modal-window exceptions to the reporter and the
 * log, and registers the SWT credential and password providers. The invoke methods choose how a
 * runnable runs from the display that DisplayProvider returns: inline when there is no live
 * display or the caller is already on the UI thread, otherwise through syncExec or asyncExec.
 */
package com.rentatix.claptz.common.ui.swt;

import com.rentatix.claptz.common.cli.option.CLIOPSilent;
import com.rentatix.claptz.tools.ui.swt.SWTCredentialProvider;
import com.rentatix.claptz.tools.ui.swt.SWTPasswordProvider;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.authenticate.CompositeCredentialProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.ui.CommonToolkit;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.jface.util.ISafeRunnableRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTToolkit extends CommonToolkit {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Runs a 400 by 300 splash shell on a new thread with its own Display and event loop, so the
	 * caller is not blocked; the thread ends once the shell is disposed.
	 */
	public static void showSplash() {
		final Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				final Display display = new Display();
				final Shell shell = new Shell(display, SWT.NONE);
				shell.setSize(400, 300);
				shell.open();
				final GC gc = new GC(shell);
				gc.setForeground(display.getSystemColor(SWT.COLOR_GREEN));
				gc.fillRectangle(0, 0, 400, 300);
				gc.dispose();
				while (!shell.isDisposed()) {
					boolean idle = false;
					try {
						// An exception while dispatching leaves idle false, so the loop goes on
						// without sleeping.
						idle = !display.readAndDispatch();
					} catch (final Exception e) {
						// ignore
					}
					if (idle) {
						display.sleep();
					}
				}
				display.dispose();
			}
		});
		th.start();
	}

	public SWTToolkit() {
		super();
		// Registration happens before initialize, so code reached from initialize already finds
		// this toolkit and its dialog mapper.
		Toolkit.set(this);
		DialogMapper.set(new SWTDialogMapper(this));
		initialize();
	}

	public void beep() {
		if ((isSilent()) || (getDisplay() == null)) {
			return;
		}
		// syncExec makes the caller wait until all three beeps have been issued on the UI thread.
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				getDisplay().beep();
				getDisplay().beep();
				getDisplay().beep();
			}
		});
	}

	protected Display getDisplay() {
		return DisplayProvider.get().getDisplay();
	}

	protected String getToolkitID() {
		return "SWT";
	}

	public void initialize() {
		// The command-line option decides the silent flag, with the current setting as the
		// default.
		setSilent(CLIOPSilent.checkOption(CLICommandline.get(), isSilent()));
		SafeRunnable.setRunner(new ISafeRunnableRunner() {
			private void handleException(final ISafeRunnable runnable,
					final Throwable exception) {
				String title = CommonMessages.InternalErrorTitle.getString();
				String message = CommonMessages.InternalError.getString();
				Reporter.get().reportError(title, message, exception, 0);
			}

			@Override
			public void run(final ISafeRunnable runnable) {
				try {
					runnable.run();
				} catch (final Exception e) {
					handleException(runnable, e);
				} catch (final LinkageError err) {
					handleException(runnable, err);
				}
			}
		});
		Window.setExceptionHandler(new Window.IExceptionHandler() {
			@Override
			public void handleException(final Throwable e) {
				if (e instanceof ThreadDeath) {
					// ThreadDeath must propagate
					throw (ThreadDeath) e;
				}
				Log.log(Level.WARN, "exception in modal window", e);
			}
		});
		// Requires a bean named credentialProvider of this type in the BeanContainer; SWT
		// credential prompting is added to it.
		CompositeCredentialProvider credentialProvider = BeanContainer
				.get().lookupBean("credentialProvider",
						CompositeCredentialProvider.class);
		credentialProvider.registerCredentialProvider(new SWTCredentialProvider());
		// the password provider of the application (PasswordProvider.get()) asks in a dialog
		ServiceLocator.get().put(IPasswordProvider.class, new SWTPasswordProvider());
	}

	/**
	 * Unlike the other invoke methods, this one does not handle a null display.
	 */
	public void invokeInUI(final Runnable runnable) {
		final Display display = getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}

	public void invokeLater(final Runnable runnable) {
		final Display display = getDisplay();
		if ((display == null) || display.isDisposed()) {
			// With no live display the runnable runs at once on the caller's thread; otherwise it
			// is always queued, even when called on the UI thread.
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}

	@Override
	public void invokeNow(final Runnable runnable) {
		final Display display = getDisplay();
		if ((display == null) || display.isDisposed()) {
			runnable.run();
		} else {
			// syncExec blocks the caller until the UI thread has run the runnable.
			display.syncExec(runnable);
		}
	}

	/**
	 * Runs inline when there is no display or the caller is on the UI thread; otherwise it queues
	 * without waiting.
	 */
	public void invokeUpdate(final Runnable runnable) {
		final Display display = getDisplay();
		if ((display == null) || display.isDisposed()) {
			runnable.run();
		} else {
			if (display.getThread() == Thread.currentThread()) {
				runnable.run();
			} else {
				display.asyncExec(runnable);
			}
		}
	}

	@Override
	protected boolean isUseSilentHandler() {
		// A missing display also turns on the silent handler, even when silent mode is off.
		return super.isUseSilentHandler() || (getDisplay() == null);
	}
}
