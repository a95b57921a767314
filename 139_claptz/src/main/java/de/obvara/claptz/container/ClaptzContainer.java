package de.obvara.claptz.container;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.Instrument;
import de.obvara.claptz.io.DirectoryInstrumentStore;
import de.obvara.tools.bean.LifecycleDispatcher;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurationProvider;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The plug-in container: reads the command line, fills the {@link InstrumentRegistry} of the
 * process with the instruments of its providers and starts it.
 * <p>
 * The command line options of the container: "-cf file" (the arguments are read from the file),
 * "-itstrict" (a broken instrument stops the start instead of being skipped) and "-itdirs a;b"
 * (directories of instruments, see {@link DirectoryInstrumentStore}, or instrument jar files).
 * The container itself is the instrument "de.obvara.claptz" (its descriptor is
 * "de/obvara/claptz/instrument.xml"). The beans of role "container.lifecycle" are started when
 * the registry has started its instruments (before the registry reports its start) and stopped
 * after the registry.
 * <p>
 * The container sends a StartedEvent when its start is done, a StopRequestedEvent when asked to
 * stop and a StoppedEvent at the end.
 */
public class ClaptzContainer implements IStartStop, INotificationSupport {

	public static final String CLIOPT_COMMANDFILE = "cf";

	public static final String CLIOPT_INSTRUMENTDIRS = "itdirs";

	public static final String CLIOPT_INSTRUMENTSTRICT = "itstrict";

	/**
	 * The descriptor of the container's own instrument.
	 */
	public static final String DESCRIPTOR = "de/obvara/claptz/instrument.xml";

	/**
	 * The role of the beans started and stopped with the container.
	 */
	public static final String ROLE_LIFECYCLE = "container.lifecycle";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Never null; setCommandlineArgs maps null to an empty array.
	 */
	private String[] commandlineArgs = new String[0];

	private ILocator<?> configuration;

	/**
	 * Symbols kept until the registry exists; basicStart copies them into it.
	 */
	private final Set<String> defines = new HashSet<>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private IFileEnvironment fileEnvironment;

	/**
	 * Guards started and starting; the registry and lifecycle fields are not guarded by it.
	 */
	private final Object lock = new Object();

	private LifecycleDispatcher lifecycle;

	private final List<IInstrumentProvider> providers = new ArrayList<>();

	/**
	 * Created anew by each start; null before the first one.
	 */
	private InstrumentRegistry registry;

	private boolean started;

	/**
	 * Set while start runs, so a second start in between returns without effect.
	 */
	private boolean starting;

	public ClaptzContainer() {
		super();
	}

	public void addInstrumentProvider(IInstrumentProvider provider) {
		providers.add(provider);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Set up the process (file environment, configuration, command line), fill the registry and
	 * start it.
	 */
	protected void basicStart() throws Exception {
		// Shared before anything else in the start reads the file environment.
		if (fileEnvironment != null) {
			FileEnvironment.setShared(fileEnvironment);
		}
		if (configuration != null) {
			installConfiguration(configuration);
		}
		// Command files are expanded before parsing, so their options count like those given
		// directly.
		ICLICommandline commandline = CLICommandline.createCommandLine(expandCommandFiles(getCommandlineArgs()));
		// Made global before installInstrumentsDirs reads it through CLICommandline.get().
		CLICommandline.set(commandline);
		registry = createRegistry();
		ICLIOption option = commandline.getOption(CLIOPT_INSTRUMENTSTRICT);
		if (option != null) {
			// Strict mode is set before any instrument is registered, so every broken one is
			// subject to it.
			option.setProcessed(true);
			registry.setStrict(true);
		}
		// Same lock as ppDefine; a symbol defined from now on also goes to the registry directly.
		synchronized (defines) {
			for (String symbol : defines) {
				registry.define(symbol);
			}
		}
		// Published before instruments are registered, so code run during registration finds it
		// through InstrumentRegistry.get().
		InstrumentRegistry.set(registry);
		lifecycle = new LifecycleDispatcher(ROLE_LIFECYCLE);
		// Lifecycle beans start on the registry's StartedEvent, after all instruments and before
		// the container's own StartedEvent.
		registry.addNotificationListener(StartedEvent.ID, (StartedEvent event) -> lifecycle.start());
		// The container's own instrument is registered first, so its points come first in
		// activation order.
		installInstrumentsSystem();
		installInstruments();
		// Set before registry.start(), so when that fails stop() still stops the registry and the
		// lifecycle beans.
		synchronized (lock) {
			started = true;
		}
		registry.start();
	}

	/**
	 * The registry for this container.
	 */
	protected InstrumentRegistry createRegistry() {
		return new InstrumentRegistry();
	}

	/**
	 * <code>args</code> with each "-cf file" replaced by the arguments in the file.
	 */
	protected String[] expandCommandFiles(String[] args) throws IOException {
		List<String> result = new ArrayList<>();
		// Example: "-a -cf f -b" with f holding "-x y" gives "-a -x y -b"; a trailing "-cf"
		// without a file is kept as it is.
		for (int i = 0; i < args.length; i++) {
			if (("-" + CLIOPT_COMMANDFILE).equals(args[i]) && i + 1 < args.length) {
				i++;
				// The text is read as UTF-8 and may name further command files, which are expanded
				// in place.
				String text = new String(Files.readAllBytes(new File(args[i]).toPath()), StandardCharsets.UTF_8);
				result.addAll(Arrays.asList(expandCommandFiles(StringTools.parseCommandline(text))));
			} else {
				result.add(args[i]);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] getCommandlineArgs() {
		return commandlineArgs;
	}

	/**
	 * The name of a container that has no other.
	 */
	protected String getDefaultName() {
		return "claptz";
	}

	public IFileEnvironment getFileEnvironment() {
		// Without an own environment the current default of FileEnvironment is used.
		return fileEnvironment == null ? FileEnvironment.get() : fileEnvironment;
	}

	/**
	 * The registry of this container, <code>null</code> before the start.
	 */
	public InstrumentRegistry getRegistry() {
		return registry;
	}

	/**
	 * Called first in {@link #start()}.
	 */
	protected void hookStartBefore() throws Exception {
		// nothing to prepare here
	}

	/**
	 * Make the infoset document at <code>locator</code> the configuration of the process.
	 */
	protected void installConfiguration(ILocator<?> locator) throws IOException {
		// Parsed once; the provider always hands out this same root.
		final IElement root = DocumentTools.parse(locator).getRootElement();
		ServiceLocator.get().put(IElementConfigurationProvider.class, new IElementConfigurationProvider() {
			@Override
			public IElement getRootElement() {
				return root;
			}
		});
	}

	/**
	 * Register the instruments: those of the providers added and those of "-itdirs".
	 */
	protected void installInstruments() throws InstrumentRegistryException {
		// Providers in the order they were added, then the "-itdirs" entries.
		for (IInstrumentProvider provider : providers) {
			provider.installInstruments(registry);
		}
		installInstrumentsDirs();
	}

	/**
	 * Register the instruments of the directories and jar files named by "-itdirs" (";"
	 * separated).
	 */
	protected void installInstrumentsDirs() throws InstrumentRegistryException {
		ICLIOption option = CLICommandline.get().getOption(CLIOPT_INSTRUMENTDIRS);
		if (option == null) {
			return;
		}
		option.setProcessed(true);
		for (String value : option.getValues()) {
			// Example: "-itdirs a.jar; b" reads a.jar as an instrument jar and b as a directory
			// store, if they exist as file and directory.
			for (String path : value.split(";")) {
				path = path.trim();
				if (path.isEmpty()) {
					continue;
				}
				File file = new File(path);
				if (file.isFile()) {
					new InstrumentJarProvider(file).installInstruments(registry);
				} else if (file.isDirectory()) {
					registry.installInstruments(new DirectoryInstrumentStore(file));
				} else {
					// A missing path counts as a broken instrument: an error in strict mode,
					// otherwise a warning.
					registry.reportBrokenInstrument(path, new IOException("instrument directory " + path
							+ " not found"));
				}
			}
		}
	}

	/**
	 * Register the instruments of the user (see {@link DirectoryInstrumentStore#getLocal()}).
	 */
	protected void installInstrumentsProfile() throws InstrumentRegistryException {
		registry.installInstruments(DirectoryInstrumentStore.getLocal());
	}

	/**
	 * Register the container's own instrument.
	 */
	protected void installInstrumentsSystem() throws InstrumentRegistryException {
		ClassLoader classLoader = ClaptzContainer.class.getClassLoader();
		// Loaded through the container's class loader, which is also handed to the instrument.
		try (InputStream is = classLoader.getResourceAsStream(DESCRIPTOR)) {
			if (is == null) {
				throw new IOException(DESCRIPTOR + " not found");
			}
			registry.registerInstrument(Instrument.read(is, DESCRIPTOR, null, null, classLoader));
		} catch (IOException e) {
			// Failing to read the container instrument always ends the start, even outside strict
			// mode.
			throw new InstrumentRegistryException("container instrument can not be read", e);
		}
	}

	/**
	 * Register the instruments on the class path (see {@link InstrumentXFSProvider}).
	 */
	protected void installInstrumentsXFS() throws InstrumentRegistryException {
		new InstrumentXFSProvider().installInstruments(registry);
	}

	@Override
	public boolean isStarted() {
		synchronized (lock) {
			return started;
		}
	}

	/**
	 * Define the symbol <code>symbol</code> for the conditions "ifdef" and "ifndef" of the
	 * instruments.
	 */
	public void ppDefine(String symbol) {
		synchronized (defines) {
			defines.add(symbol);
		}
		// Also defined in a running registry, but instruments already registered are not checked
		// again.
		if (registry != null) {
			registry.define(symbol);
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void setCommandlineArgs(String[] commandlineArgs) {
		this.commandlineArgs = commandlineArgs == null ? new String[0] : commandlineArgs;
	}

	/**
	 * The configuration of the process (an infoset document), read on start.
	 */
	public void setConfiguration(ILocator<?> configuration) {
		this.configuration = configuration;
	}

	/**
	 * The file environment of the process, shared on start; directories not given are those of
	 * the default environment.
	 */
	public void setFileEnvironment(IFileEnvironment fileEnvironment) {
		// null goes back to the default environment of FileEnvironment.
		if (fileEnvironment == null) {
			this.fileEnvironment = null;
			return;
		}
		// Each directory not given is taken from a fresh default environment.
		StandardFileEnvironment dflt = new StandardFileEnvironment();
		this.fileEnvironment = new StandardFileEnvironment(
				fileEnvironment.getBaseDir() == null ? dflt.getBaseDir() : fileEnvironment.getBaseDir(),
				fileEnvironment.getProfileDir() == null ? dflt.getProfileDir() : fileEnvironment.getProfileDir(),
				fileEnvironment.getTempDir() == null ? dflt.getTempDir() : fileEnvironment.getTempDir(),
				fileEnvironment.getWorkingDir() == null ? dflt.getWorkingDir() : fileEnvironment.getWorkingDir());
	}

	/**
	 * Start the container. The start of the application may run in here (until it ends, for a
	 * blocking application).
	 * 
	 * @throws ComponentException
	 *             if the start failed (the container is stopped again)
	 * @throws CancelStartupError
	 *             if the start was cancelled (the container is stopped again)
	 */
	@Override
	public void start() throws ComponentException {
		synchronized (lock) {
			// A running or starting container ignores a second start.
			if (started || starting) {
				return;
			}
			starting = true;
		}
		try {
			hookStartBefore();
			basicStart();
		} catch (CancelStartupError e) {
			Log.info("{} start cancelled ({})", this, e.getMessage());
			// stop() does something only if basicStart got as far as setting started.
			stop();
			throw e;
		} catch (Exception e) {
			Log.error("{} start failed", this, e);
			stop();
			// Wrapped unless it already is a ComponentException.
			throw e instanceof ComponentException ? (ComponentException) e : new ComponentException(e.getMessage(), e);
		} finally {
			// Cleared in every case, so a failed start can be tried again.
			synchronized (lock) {
				starting = false;
			}
		}
		// Sent only on success, after the registry and the lifecycle beans started.
		dispatcher.triggerEvent(new StartedEvent(this));
	}

	/**
	 * Stop the registry, then the beans of role "container.lifecycle".
	 */
	@Override
	public void stop() throws ComponentException {
		synchronized (lock) {
			if (!started) {
				return;
			}
			started = false;
		}
		// The lifecycle beans stop even if stopping the registry throws.
		try {
			registry.stop();
		} finally {
			lifecycle.stop();
		}
		// Not sent if stopping throws.
		dispatcher.triggerEvent(new StoppedEvent(this));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean stopRequested(Set vetoSet) {
		// The shared set keeps the question from coming back to this container.
		if (vetoSet != null) {
			if (vetoSet.contains(this)) {
				return true;
			}
			vetoSet.add(this);
		}
		// Asks the registry (and through it the instruments), then the lifecycle beans, then the
		// listeners; the first refusal ends the request.
		if (registry != null && !registry.stopRequested(vetoSet)) {
			return false;
		}
		if (lifecycle != null && !lifecycle.stopRequested(vetoSet)) {
			return false;
		}
		Event event = new StopRequestedEvent(this, vetoSet);
		dispatcher.triggerEvent(event);
		return !event.isVetoed();
	}

	@Override
	public String toString() {
		return getDefaultName();
	}

}
