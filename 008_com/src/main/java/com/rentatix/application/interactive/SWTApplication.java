/*
 * Adds SWT display handling to the interactive application. install puts a delayed display
 * provider in place when none exists, and basicStart points it at a current-display provider after
 * setting the display app name. run processes the command line, then either waits on the display
 * provider or stops a non-resident application. createShell builds and opens a shell for each
 * application window, and basicStop terminates the display provider after the base stop.
 */
package com.rentatix.application.interactive;

import com.rentatix.application.common.CommonApplicationWindow;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.ui.swt.SWTToolkit;

import de.obvara.swt.context.CurrentDisplayProvider;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.context.IDisplayProvider;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.swt.SWTTools;

import java.awt.Rectangle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

abstract public class SWTApplication extends InteractiveApplication {

	/**
	 * Stands in for the real provider until a target is set; without a target, getDisplay returns
	 * null and terminate and waitTerminate do nothing.
	 */
	private static class DelayedDisplayProvider implements IDisplayProvider {

		private IDisplayProvider target;

		public DelayedDisplayProvider() {
		}

		public DelayedDisplayProvider(IDisplayProvider target) {
			this.target = target;
		}

		@Override
		public Display getDisplay() {
			if (target == null) {
				return null;
			}
			return target.getDisplay();
		}

		public IDisplayProvider getTarget() {
			return target;
		}

		public void setTarget(IDisplayProvider target) {
			this.target = target;
		}

		@Override
		public void terminate() {
			if (target != null) {
				target.terminate();
			}
		}

		@Override
		public void waitTerminate() throws InterruptedException {
			if (target != null) {
				target.waitTerminate();
			}
		}
	}

	private DelayedDisplayProvider delayedDisplayProvider;

	@Override
	protected CommonApplicationWindow basicCreateApplicationWindow() {
		return new SWTApplicationWindow(this);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		Display.setAppName(getTitle());
		// Only the provider this class installed is retargeted; a provider set up elsewhere is
		// left as it is.
		if (delayedDisplayProvider != null) {
			CurrentDisplayProvider displayProvider = new CurrentDisplayProvider();
			// Display exceptions go to this application's handleException.
			displayProvider.setExceptionHandler(this);
			delayedDisplayProvider.setTarget(displayProvider);
		}
	}

	@Override
	protected void basicStop() {
		super.basicStop();
		DisplayProvider.get().terminate();
	}

	protected void createShell(IApplicationWindow documentProcessorWindow) {
		SWTApplicationWindow window = (SWTApplicationWindow) documentProcessorWindow;
		Display display = DisplayProvider.get().getDisplay();
		final Shell shell = new Shell(display, SWT.SHELL_TRIM | SWT.NO_BACKGROUND);
		SWTComponent parentComponent = new SWTComponent(shell);
		// make sure the preferred bounds are visible on the display
		Rectangle bounds = window
				.getPreferredShellRect();
		// Clamps the preferred rectangle so the shell opens within the visible area of the
		// display.
		bounds = SWTTools.checkRectangleVisibility(display, bounds, null);
		shell.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		// "min" and "max" select a minimized or maximized shell; any other value, including null,
		// opens a normal shell.
		if ("min".equals(window.getPreferredShellState())) {
			shell.setMaximized(false);
			shell.setMinimized(true);
		} else if ("max".equals(window.getPreferredShellState())) {
			shell.setMinimized(false);
			shell.setMaximized(true);
		} else {
			shell.setMinimized(false);
			shell.setMaximized(false);
		}
		window.createComponent(parentComponent);
		shell.open();
		shell.forceActive();
		// the window updates its widgets (the states of the tool bar items) and title only while
		// it shows, so the update asked for at the end of createComponent is made now
		window.getComponent().redraw();
	}

	protected void eventLoop() {
		try {
			// Blocks until the display provider terminates, which basicStop triggers; an interrupt
			// also ends the wait, and resources are released either way.
			DisplayProvider.get().waitTerminate();
		} catch (InterruptedException e) {
			// stop it!
		}
		releaseResources();
	}

	@Override
	protected void install() {
		super.install();
		if (DisplayProvider.get() == null) {
			delayedDisplayProvider = new DelayedDisplayProvider();
			DisplayProvider.set(delayedDisplayProvider);
		}
		new SWTToolkit();
	}

	/**
	 * Release any resources acquired by this SWT application. This may be SWT
	 * images, services, etc.
	 * 
	 */
	protected void releaseResources() {
	}

	@Override
	protected int run(ICLICommandline commandline) {
		int result = processCommandline(commandline);
		// A non-blocking run returns at once, first stopping the application unless it is
		// resident.
		if (isBlocking()) {
			eventLoop();
		} else if (!isResident()) {
			stop();
		}
		return result;
	}

}
