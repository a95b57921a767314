package de.obvara.claptz.container;

import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The container of a program of its own (see {@link #main(String[])}): it takes the instruments
 * from the class path, from "-itdirs" and from the profile of the user, and keeps a return code
 * for the launch.
 */
public class StandaloneContainer extends ClaptzContainer {

	/**
	 * The start was cancelled.
	 */
	public static final int RC_CANCELLED = 1;

	public static final int RC_OK = 0;

	/**
	 * The start failed.
	 */
	public static final int RC_UNEXPECTEDERROR = -1000;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Start a container with the command line <code>args</code>, stop it when its start returns
	 * and exit with its return code.
	 */
	public static void main(String[] args) {
		StandaloneContainer container = new StandaloneContainer();
		try {
			container.setCommandlineArgs(args);
			container.start();
			// Also reached after a cancelled start, because start() swallows the cancellation.
			container.stop();
		} catch (RuntimeException e) {
			Log.log(Level.SEVERE, "unexpected error, exiting", e);
		}
		// The exit code is whatever rc holds at this point, and the JVM exits even if other
		// threads are still running.
		System.exit(container.getRc());
	}

	private int rc = RC_OK;

	public StandaloneContainer() {
		super();
	}

	/**
	 * The return code of the launch: {@link #RC_OK}, {@link #RC_CANCELLED},
	 * {@link #RC_UNEXPECTEDERROR} or what a relaunch returned.
	 */
	public int getRc() {
		return rc;
	}

	@Override
	protected void installInstruments() throws InstrumentRegistryException {
		// Registration order: class path folders first, then what the base container installs,
		// then the user's profile.
		installInstrumentsXFS();
		super.installInstruments();
		installInstrumentsProfile();
	}

	public void setRc(int rc) {
		this.rc = rc;
	}

	/**
	 * A cancelled start ends normally with {@link #RC_CANCELLED}; a failed one sets
	 * {@link #RC_UNEXPECTEDERROR}.
	 */
	@Override
	public void start() throws ComponentException {
		try {
			super.start();
		} catch (CancelStartupError e) {
			setRc(RC_CANCELLED);
		} catch (RuntimeException e) {
			setRc(RC_UNEXPECTEDERROR);
			// Rethrown after setting rc so that main logs it and exits with RC_UNEXPECTEDERROR.
			throw e;
		}
	}

}
