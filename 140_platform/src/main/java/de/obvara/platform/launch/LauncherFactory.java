package de.obvara.platform.launch;

import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.GraphicsEnvironment;
import java.awt.SplashScreen;

/**
 * Creates the launcher of the process for the program's {@link ILaunchSupport}. The launcher is
 * the Java launcher: its splash screen is the one given to the JVM ("-splash:" option or
 * "SplashScreen-Image" in the manifest).
 */
public class LauncherFactory {

	/**
	 * The launcher for a program started by the Java launcher.
	 */
	protected static class JavaLauncher implements ILauncher {

		private final ILaunchSupport launchSupport;

		protected JavaLauncher(ILaunchSupport launchSupport) {
			super();
			this.launchSupport = launchSupport;
		}

		@Override
		public void hideSplash() {
			// SplashScreen.getSplashScreen throws HeadlessException in a headless environment.
			if (GraphicsEnvironment.isHeadless()) {
				return;
			}
			SplashScreen splash = SplashScreen.getSplashScreen();
			// getSplashScreen is null when the JVM was given no splash; the visibility check
			// avoids closing one twice.
			if (splash != null && splash.isVisible()) {
				splash.close();
			}
		}

		@Override
		public int relaunch(String[] args) {
			return launchSupport.relaunch(args);
		}
	}

	/**
	 * One factory per loaded class; get() always returns this instance.
	 */
	private static final LauncherFactory Active = new LauncherFactory();

	public static LauncherFactory get() {
		return Active;
	}

	private ILauncher launcher;

	protected LauncherFactory() {
		super();
	}

	/**
	 * The launcher of the process for <code>launchSupport</code>; it becomes the launcher of the
	 * process (see {@link #getLauncher()}).
	 */
	public synchronized ILauncher createLauncher(ILaunchSupport launchSupport) throws ObjectCreationException {
		if (launchSupport == null) {
			throw new ObjectCreationException("no launch support");
		}
		// Each call replaces the launcher, so the last one created wins.
		launcher = new JavaLauncher(launchSupport);
		return launcher;
	}

	/**
	 * The launcher created last, <code>null</code> if none was created.
	 */
	public synchronized ILauncher getLauncher() {
		return launcher;
	}

}
