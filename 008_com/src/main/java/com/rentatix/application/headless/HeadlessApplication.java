package com.rentatix.application.headless;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.common.CommonApplicationWindow;
import com.rentatix.claptz.common.cli.processor.CLIConsole;
import com.rentatix.claptz.common.ui.headless.HeadlessToolkit;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The Application implementation used for the headless mode.
 *
 */
@BeanComponent(role = "application")
public class HeadlessApplication extends CommonApplication {

	/**
	 * The flag is set on application launch if the application should run as a
	 * resident application even if there is no activity any more.
	 */
	private static final String LAUNCHFLAG_RESIDENT = "resident";

	/**
	 * The flag is set on application launch if the application should run with a
	 * command line console.
	 */
	private static final String LAUNCHFLAG_CONSOLE = "console";

	/**
	 * The flag is set on application launch if the application should run not be
	 * resident. This is the default.
	 */
	private static final String LAUNCHFLAG_NOT_RESIDENT = "!resident";

	private CLIConsole console;

	private boolean consoleFlag = false;

	private JLineConsoleView consoleView;

	/**
	 * Created with zero permits in run; basicStop releases one permit to wake the event loop.
	 */
	private Semaphore running;

	/**
	 * The value -1 means no idle limit, and eventLoop then waits until stop.
	 */
	private long maxIdle = -1;

	private long lastUsed;

	/**
	 * The time of the last action.
	 */
	private long lastCall;

	/**
	 * A flag indicating that the application should run as a daemon process even
	 * if there is no activity any more.
	 *
	 */
	private boolean resident = false;

	public HeadlessApplication() {
		super();
		setBlocking(false);
		setPreferencesName("headless");
	}

	protected CommonApplicationWindow basicCreateApplicationWindow() {
		return new HeadlessApplicationWindow(this);
	}

	@Override
	protected void basicStart() {
		// Headless mode refuses to start without a professional license. The error is reported
		// before the throw so it is visible without a UI.
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			Reporter.get().reportError("License Error",
					"Professional License needed for 'headless' mode", null, 0);
			throw new IllegalStateException(
					"Professional License needed for 'headless' mode");
		}
		super.basicStart();
	}

	@Override
	protected void basicStarted() {
		super.basicStarted();
		// A window is still needed even though nothing is shown; HeadlessApplicationWindow
		// activates itself in its constructor.
		ensureApplicationWindow();
	}

	@Override
	protected void basicStop() {
		// if we are currently waiting for an exit, we will abort that
		if (running != null) {
			// Wakes an eventLoop blocked in acquire or tryAcquire so the main thread can return.
			running.release();
		}
		if (consoleView != null) {
			consoleView.stop();
		}
		if (console != null) {
			console.stop();
		}
		super.basicStop();
	}

	/**
	 * Block the main thread until the application is stopped or, if a maximum
	 * idle time is set, until that idle time has elapsed.
	 *
	 */
	protected void eventLoop() {
		// if there should be a cli console, make sure that it is started
		if (isConsoleFlag()) {
			// Reuses an existing console when there is one and only starts a new one otherwise.
			console = CLIConsole.get();
			if (console == null) {
				console = new CLIConsole();
				console.start();
			}
			consoleView = new JLineConsoleView(console);
			consoleView.start();
		}

		// the default event loop, the main thread doesn't do any work
		Reporter.get().reportStatus("headless event loop starting up", 0);
		try {
			// Any value other than -1, including zero or negative values, takes the timed path;
			// zero or less exits on the first check.
			if (maxIdle != -1) {
				boolean callBack = false;
				while (true) {
					// Measured from the last commandline call, so a call made while waiting
					// extends the wait. For example, with maxIdle 5000 and a call 2000 ms ago, the
					// loop waits again for up to 5000 ms.
					long idleTime = System.currentTimeMillis() - getLastCall();
					if (idleTime >= maxIdle) {
						break;
					}
					// Waits the full maxIdle rather than the time remaining, so the actual exit
					// can come up to about twice maxIdle after the last call.
					callBack = running.tryAcquire(maxIdle, TimeUnit.MILLISECONDS);
					if (callBack) {
						// we were released explicitly
						break;
					}
					// timed out, check the idle time again
				}
				if (!callBack) {
					// idle time elapsed, pass once through the ui toolkit
					Toolkit.get().invokeNow(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			} else {
				running.acquire();
			}
		} catch (InterruptedException e) {
			Reporter.get().reportStatus("headless daemon interrupted", 0);
		}
		Reporter.get().reportStatus("headless event loop shutting down", 0);
	}

	/**
	 * @return The time of the last commandline call.
	 */
	public long getLastCall() {
		return lastCall;
	}

	/**
	 * @return The time in ms since the last action when this application should
	 *         exit. The default "-1" will result in an never ending application.
	 */
	public long getMaxIdle() {
		return maxIdle;
	}

	@Override
	protected void install() {
		super.install();
		new HeadlessToolkit();
	}

	/**
	 * If this is true, the application will also read CLI commands from the main
	 * console.
	 *
	 * @return Returns the consoleFlag.
	 */
	protected boolean isConsoleFlag() {
		return consoleFlag;
	}

	/**
	 * A flag indicating that the application should run as a daemon process even
	 * if there is no activity any more.
	 *
	 * @return Returns the resident.
	 */
	public boolean isResident() {
		return resident;
	}

	/**
	 * Process the commandline once and remember the time of this call.
	 *
	 * @param commandline
	 *
	 * @return The return code of the processing
	 */
	@Override
	protected int processCommandline(ICLICommandline commandline) {
		// Recorded before processing, so the idle time is counted from when the call starts.
		lastCall = System.currentTimeMillis();
		return super.processCommandline(commandline);
	}

	protected int run(ICLICommandline commandline) {
		// The semaphore must exist before eventLoop or basicStop uses it.
		running = new Semaphore(0);
		Reporter.set(new HeadlessReporter());
		int exitCode = processCommandline(commandline);
		// Only a console or a blocking application keeps the main thread waiting. Otherwise the
		// application stops at once unless it is resident.
		if (isConsoleFlag() || isBlocking()) {
			eventLoop();
		} else {
			if (!isResident()) {
				stop();
			}
		}
		return exitCode;
	}

	/**
	 * Set the time of the last commandline call to the given value. The idle
	 * time is measured from this value.
	 *
	 * @param lastCall
	 */
	protected void setLastCall(long lastCall) {
		this.lastCall = lastCall;
	}

	/**
	 * Inspects the options passed on launch and sets magic application flags
	 *
	 * @param args
	 */
	@Override
	protected void setLaunchOptions(String[] args) {
		super.setLaunchOptions(args);
		if (args == null) {
			return;
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(LAUNCHFLAG_RESIDENT)) {
				setResident(true);
			} else if (args[i].equals(LAUNCHFLAG_NOT_RESIDENT)) {
				setResident(false);
			} else if (args[i].equals(LAUNCHFLAG_CONSOLE)) {
				consoleFlag = true;
			} else {
				try {
					long val = Long.parseLong(args[i]);
					setMaxIdle(val);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * @param maxIdle
	 *            The maxIdle to set.
	 */
	public void setMaxIdle(long maxIdle) {
		this.maxIdle = maxIdle;
	}

	/**
	 * A flag indicating that the application should run as a daemon process even
	 * if there is no activity any more.
	 *
	 * @param resident
	 *            The resident to set.
	 */
	public void setResident(boolean resident) {
		this.resident = resident;
	}

}
