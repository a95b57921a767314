package de.obvara.claptz.launcher;

import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.container.StandaloneContainer;
import de.obvara.platform.launch.ILauncher;
import de.obvara.platform.launch.LauncherFactory;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Collection;

/**
 * Launches the one container of the process. The first launch creates and starts the container;
 * while it runs, a launch is handed to the running program as a relaunch (see
 * {@link ILauncher#relaunch(String[])}).
 * <p>
 * The launch arguments: "container" (the specification of the container, by default a
 * {@link StandaloneContainer}), "fileEnvironment", "defines" (the symbols to define),
 * "configuration" (a locator of the configuration) and "commandline" (the arguments).
 */
public class SingletonContainerLauncher {

	public static final String ARG_COMMANDLINE = "commandline";

	public static final String ARG_CONFIGURATION = "configuration";

	public static final String ARG_CONTAINER = "container";

	public static final String ARG_DEFINES = "defines";

	public static final String ARG_FILEENVIRONMENT = "fileEnvironment";

	/**
	 * One launcher per loaded class; get() always returns this instance.
	 */
	private static final SingletonContainerLauncher Active = new SingletonContainerLauncher();

	private static final ILogger Log = PACKAGE.Log;

	public static SingletonContainerLauncher get() {
		return Active;
	}

	private ClaptzContainer container;

	protected SingletonContainerLauncher() {
		super();
	}

	/**
	 * The container specified by the argument "container", a {@link StandaloneContainer} if none
	 * is specified.
	 */
	protected ClaptzContainer createContainer(IArgs args) throws ObjectCreationException {
		InstanceSpec<ClaptzContainer> spec = InstanceSpec.get(args, ARG_CONTAINER, ClaptzContainer.class, null);
		// No spec, or one with neither an instance nor a factory, yields a standalone container.
		if (spec == null || (spec.isInstanceUndefined() && spec.getFactory() == null)) {
			return new StandaloneContainer();
		}
		if (!spec.isInstanceUndefined()) {
			return spec.createInstance();
		}
		// The factory names a class, which is loaded through this class's loader.
		Class<? extends ClaptzContainer> clazz = ClassTools.createClass(spec.getFactory(), ClaptzContainer.class,
				SingletonContainerLauncher.class.getClassLoader());
		return FactoryTools.createInstance(clazz, spec.getArgs());
	}

	/**
	 * Launch the container with <code>args</code> (see class comment).
	 * 
	 * @return the container launched or relaunched
	 */
	public synchronized ClaptzContainer launch(IArgs args) throws ObjectCreationException {
		// May be null; a value that is not a String[] fails here with ClassCastException.
		String[] commandline = (String[]) args.get(ARG_COMMANDLINE);
		// A container that was stopped or never started is replaced by a new one.
		if (container != null && container.isStarted()) {
			ILauncher launcher = LauncherFactory.get().getLauncher();
			// Without a launcher the relaunch reports RC_UNEXPECTEDERROR; only a standalone
			// container records the code.
			int rc = launcher == null ? StandaloneContainer.RC_UNEXPECTEDERROR : launcher.relaunch(commandline);
			if (container instanceof StandaloneContainer) {
				((StandaloneContainer) container).setRc(rc);
			}
			return container;
		}
		// All setup happens on a local container, so a failing creation leaves the previous state
		// untouched.
		ClaptzContainer tmpContainer = createContainer(args);
		Object fileEnvironment = args.get(ARG_FILEENVIRONMENT);
		if (fileEnvironment instanceof IFileEnvironment) {
			tmpContainer.setFileEnvironment((IFileEnvironment) fileEnvironment);
		}
		Object defines = args.get(ARG_DEFINES);
		if (defines instanceof Collection) {
			for (Object symbol : (Collection<?>) defines) {
				tmpContainer.ppDefine(String.valueOf(symbol));
			}
		}
		Object configuration = args.get(ARG_CONFIGURATION);
		if (configuration instanceof ILocator) {
			tmpContainer.setConfiguration((ILocator<?>) configuration);
		}
		tmpContainer.setCommandlineArgs(commandline);
		// Recorded before start, so a container whose start fails can still be released.
		container = tmpContainer;
		Log.debug("launching {}", tmpContainer);
		tmpContainer.start();
		return tmpContainer;
	}

	/**
	 * Stop the container launched, if any.
	 */
	public synchronized void release() {
		if (container != null) {
			ClaptzContainer tmpContainer = container;
			// Cleared before stop, so the field no longer refers to the container even if stop
			// throws.
			container = null;
			tmpContainer.stop();
		}
	}

}
