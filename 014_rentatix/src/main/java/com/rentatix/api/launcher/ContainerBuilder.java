/*
 * Gathers launch settings through setters and adders, turns them into one argument map in
 * createArgs, and hands that map to the shared singleton launcher in launch. createCommandlineArgs
 * picks the command line by precedence: an explicit array first, then a single string to be
 * parsed, then a command file, and last a list built from the launch mode, instrument flags and
 * options. Define names live in a set that is edited and queried through semicolon-separated
 * strings. Nothing is read until createArgs runs, so setters may be called in any order before
 * launch, and shutdown releases the launcher when done.
 */
package com.rentatix.api.launcher;

import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.container.StandaloneContainer;
import de.obvara.claptz.launcher.SingletonContainerLauncher;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.installresource.InstallZip;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A builder for a runtime container.
 */
@Deprecated
public class ContainerBuilder {
	private static final ILogger Log = PACKAGE.Log;

	public synchronized static ContainerBuilder create() {
		return new ContainerBuilder();
	}

	/**
	 * Used as the implementation class in the factory spec that createArgs stores under
	 * "container".
	 */
	private Class<? extends ClaptzContainer> containerClass;

	/**
	 * the commandline to launch.
	 */
	private String[] commandlineArgs;

	/**
	 * While false, addArgLaunchMode appends "noblock" after the launch mode.
	 */
	private boolean blocking = false;

	/**
	 * When set, and no explicit array or command line is given, it replaces every other generated
	 * argument with "-cf" and its absolute path.
	 */
	private File commandFile;

	/**
	 * The commandline to launch.
	 */
	private String commandLine;

	/**
	 * Semicolon-joined in the order paths were added; while null, "-itdirs" is left out of the
	 * built command line.
	 */
	private String instrumentSearchPaths;

	private boolean instrumentStrictLoading = false;

	/**
	 * The launch mode to use.
	 */
	private String launchMode;

	/**
	 * Each entry already carries its "-" prefix, and a value follows its name as a separate entry,
	 * so the list can be copied straight into the command line.
	 */
	private final List<String> options = new ArrayList<String>();

	/**
	 * While true, "resident" is appended after the launch mode.
	 */
	private boolean resident = true;

	private File baseDir;

	private ILocator configurationLocator;

	/**
	 * The profileDir to launch in
	 */
	private File profileDir;

	/**
	 * The tempDir to launch in
	 */
	private File tempDir;

	/**
	 * The workingDir to launch in
	 */
	private File workingDir;

	/**
	 * Holds only trimmed, non-empty names, since ppDefine skips empty pieces; callers only ever
	 * receive copies.
	 */
	private final Set<String> defines;

	protected ContainerBuilder() {
		super();
		defines = new HashSet<String>();
	}

	/**
	 * Needs commandFile to be non-null; createCommandlineArgs calls this only on that branch.
	 */
	protected void addArgCommandFile(List<String> args) {
		args.add("-cf");
		args.add(getCommandFile().getAbsolutePath());
	}

	protected void addArgInstrumentDirs(List<String> args) {
		args.add("-itdirs");
		args.add(instrumentSearchPaths);
	}

	protected void addArgInstrumentStrictLoading(List<String> args) {
		args.add("-itstrict");
	}

	/**
	 * Example: mode "headless", blocking false, resident true gives "-launch headless noblock
	 * resident". With no mode set, nothing is added and the blocking and resident flags have no
	 * effect.
	 */
	protected void addArgLaunchMode(List<String> args) {
		if (getLaunchMode() != null) {
			args.add("-launch");
			args.add(getLaunchMode());
			if (!isBlocking()) {
				args.add("noblock");
			}
			if (isResident()) {
				args.add("resident");
			}
		}
	}

	/**
	 * Each jar returned by loadAll is added as a search path in array order; if loadAll throws, no
	 * path is added.
	 */
	public void addInstrumentInstallZip(String installZip) throws IOException {
		InstallZip iz = new InstallZip("", installZip, false);
		File[] jars = iz.loadAll();
		for (File jar : jars) {
			addInstrumentSearchPath(jar.getAbsolutePath());
		}
	}

	/**
	 * Example: adding "a" and then "b" leaves "a;b". Duplicates are not filtered out.
	 */
	public void addInstrumentSearchPath(String p) {
		if (this.instrumentSearchPaths == null) {
			this.instrumentSearchPaths = p;
		} else {
			this.instrumentSearchPaths = this.instrumentSearchPaths + ";" + p;
		}
	}

	public void addOption(String name) {
		options.add("-" + name);
	}

	/**
	 * Example: ("x", "v") adds "-x" and "v"; a null value adds only "-x".
	 */
	public void addOption(String name, String value) {
		options.add("-" + name);
		if (value != null) {
			options.add(value);
		}
	}

	/**
	 * The defines set is copied at this moment, so later ppDefine calls do not change a map
	 * already built.
	 */
	public IArgs createArgs() {
		IArgs containerArgs = Args.create();
		containerArgs.put("container", InstanceSpec.createFromFactory(
				ClaptzContainer.class, getContainerClass(), Args.create()));
		containerArgs.put("fileEnvironment", new StandardFileEnvironment(
				getBaseDir(), getProfileDir(), getTempDir(), getWorkingDir()));
		containerArgs.put("defines", ppGetDefines());
		ILocator configurationArgs = getConfigurationLocator();
		containerArgs.put("configuration", configurationArgs);
		String[] commandLineArgs = createCommandlineArgs();
		containerArgs.put("commandline", commandLineArgs);
		return containerArgs;
	}

	/**
	 * Example: strict loading on, paths "a;b", one option "-x" and headless non-blocking mode give
	 * [-launch, headless, noblock, resident, -itstrict, -itdirs, a;b, -x].
	 */
	protected String[] createCommandlineArgs() {
		String[] commandlineArgs;
		if (getCommandlineArgs() == null) {
			if (getCommandLine() == null) {
				List<String> argsList = new ArrayList<String>();
				if (getCommandFile() == null) {
					addArgLaunchMode(argsList);
					if (isInstrumentStrictLoading()) {
						addArgInstrumentStrictLoading(argsList);
					}
					if (getInstrumentSearchPaths() != null) {
						addArgInstrumentDirs(argsList);
					}
					for (Iterator<String> it = options.iterator(); it.hasNext();) {
						String option = it.next();
						argsList.add(option);
					}
				} else {
					addArgCommandFile(argsList);
				}
				commandlineArgs = argsList
						.toArray(new String[argsList.size()]);
			} else {
				// Splitting the string into separate arguments is left to
				// StringTools.parseCommandline.
				commandlineArgs = StringTools.parseCommandline(getCommandLine());
			}
		} else {
			// The stored array is returned as is, the same reference that was passed to
			// setCommandlineArgs.
			commandlineArgs = this.commandlineArgs;
		}
		return commandlineArgs;
	}

	public File getBaseDir() {
		return baseDir;
	}

	public File getCommandFile() {
		return commandFile;
	}

	public String getCommandLine() {
		return commandLine;
	}

	public String[] getCommandlineArgs() {
		return commandlineArgs;
	}

	protected ILocator getConfigurationLocator() {
		return configurationLocator;
	}

	public Class<? extends ClaptzContainer> getContainerClass() {
		return containerClass;
	}

	public String getInstrumentSearchPaths() {
		return instrumentSearchPaths;
	}

	public String getLaunchMode() {
		return launchMode;
	}

	public File getProfileDir() {
		return profileDir;
	}

	public File getTempDir() {
		return tempDir;
	}

	public File getWorkingDir() {
		return workingDir;
	}

	public boolean isBlocking() {
		return blocking;
	}

	public boolean isInstrumentStrictLoading() {
		return instrumentStrictLoading;
	}

	public boolean isResident() {
		return resident;
	}

	/**
	 * A null container gives rc -1000. Otherwise the container must be a StandaloneContainer for
	 * the cast to succeed. Any non-zero rc is logged together with the argument map.
	 */
	public int launch() throws Exception {
		IArgs containerArgs = createArgs();
		ClaptzContainer container = SingletonContainerLauncher.get().launch(
				containerArgs);
		int rc = (container == null) ? -1000
				: ((StandaloneContainer) container).getRc();
		if (rc != 0) {
			Log.warn("launching args {} failed rc {}", new Object[] {
					containerArgs, rc });
		}
		return rc;
	}

	/**
	 * Example: "a; b;;c" adds a, b and c. Empty pieces are skipped, repeated names collapse in the
	 * set, and null does nothing.
	 */
	public void ppDefine(String defines) {
		if (defines == null) {
			return;
		}
		String[] split = defines.split(";");
		for (String aktDefine : split) {
			aktDefine = aktDefine.trim();
			if (aktDefine.length() > 0) {
				this.defines.add(aktDefine);
			}
		}
	}

	public Set<String> ppGetDefines() {
		return new HashSet<String>(defines);
	}

	/**
	 * True only if every listed name is defined; null, or a string of only empty pieces, gives
	 * true. Example: with {a} defined, "a;b" gives false.
	 */
	public boolean ppIsDefined(String defines) {
		if (defines == null) {
			return true;
		}
		String[] split = defines.split(";");
		for (String aktDefine : split) {
			aktDefine = aktDefine.trim();
			if (aktDefine.length() > 0) {
				if (!this.defines.contains(aktDefine)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True only if none of the listed names is defined, so it is not the negation of ppIsDefined:
	 * with {a} defined, "a;b" is false for both.
	 */
	public boolean ppIsNotDefined(String defines) {
		if (defines == null) {
			return true;
		}
		String[] split = defines.split(";");
		for (String aktDefine : split) {
			aktDefine = aktDefine.trim();
			if (aktDefine.length() > 0) {
				if (this.defines.contains(aktDefine)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Pieces are not checked for emptiness here, but removing an empty name changes nothing,
	 * because ppDefine never adds one.
	 */
	public void ppUndefine(String defines) {
		if (defines == null) {
			return;
		}
		String[] split = defines.split(";");
		for (String aktDefine : split) {
			aktDefine = aktDefine.trim();
			this.defines.remove(aktDefine);
		}
	}

	public void selectLaunchHeadless() {
		launchMode = "headless";
	}

	public void selectLaunchInteractive() {
		launchMode = "interactive";
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	public void setCommandFile(File commandFile) {
		this.commandFile = commandFile;
	}

	public void setCommandLine(String commandLine) {
		this.commandLine = commandLine;
	}

	public void setCommandlineArgs(String[] commandlineArgs) {
		this.commandlineArgs = commandlineArgs;
	}

	/**
	 * Replaces any earlier locator; createArgs passes it on under "configuration".
	 */
	public void setConfigurationFile(File file) {
		setConfigurationLocator(new FileLocator(file));
	}

	protected void setConfigurationLocator(ILocator configurationLocator) {
		this.configurationLocator = configurationLocator;
	}

	public void setContainerClass(Class<? extends ClaptzContainer> containerClass) {
		this.containerClass = containerClass;
	}

	public void setInstrumentStrictLoading(boolean instrumentStrictLoading) {
		this.instrumentStrictLoading = instrumentStrictLoading;
	}

	public void setProfileDir(File profileDir) {
		this.profileDir = profileDir;
	}

	public void setResident(boolean resident) {
		this.resident = resident;
	}

	public void setTempDir(File tempDir) {
		this.tempDir = tempDir;
	}

	public void setWorkingDir(File workingDir) {
		this.workingDir = workingDir;
	}

	/**
	 * Acts on the shared launcher that SingletonContainerLauncher.get() returns, not on any state
	 * of this builder.
	 */
	public void shutdown() {
		SingletonContainerLauncher.get().release();
	}

}
