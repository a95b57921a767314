package com.rentatix.application.common;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IApplicationWindowFactory;
import com.rentatix.claptz.application.model.NotificationSupportProxy;
import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.application.Application;
import de.obvara.app.application.IApplicationLaunchSupport;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.bean.LifecycleDispatcher;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessorClient;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.LifecycleWatchdog;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.eventbus.EventBus;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.ProcessingDecorator;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorRegistry;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

/**
 * A base implementation to minimize the implementation work for
 * {@link IApplication} implementations.
 * 
 */
abstract public class CommonApplication implements IApplicationWindowFactory,
		IApplicationLaunchSupport, ICLIProcessorClient, IPreferencesSyncher,
		IPreferencesSupport, IElementConfigurable, IAttributeSupport,
		INotificationSupport, IStartStop {

	static public final Object ATTR_STATUS = new Object();

	static public final Object ATTR_TITLE = new Object();

	static public final String CLIOPT_NOWAKEONSTART = "nowakeonstart";

	static public final String CLIOPT_NOWAKEONVIEW = "nowakeonview";

	private static final String LAUNCHFLAG_BLOCK = "block";

	private static final String LAUNCHFLAG_NOBLOCK = "noblock";

	private static final String LAUNCHFLAG_NOT_BLOCK = "!block";

	final private static ILogger Log = PACKAGE.Log;

	final private static IMessageBundle Msg = PACKAGE.Messages;

	final public static IMessage PRODUCT_NAME = MessageTools.getMessage(
			CommonApplication.class, "ProductName");

	public static final String PREF_TITLE = "title";

	private java.util.List<IApplicationWindow> applicationWindows = new ArrayList<IApplicationWindow>();

	/** The last application window the user interacted with */
	private IApplicationWindow activeApplicationWindow;

	private LifecycleWatchdog applicationWindowWatchdog;

	private final AttributeMap attributes = new AttributeMap();

	private boolean blocking = true;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private boolean initialWindow = true;

	private String[] launchOptions;

	private LifecycleDispatcher lifecycleDispatcher;

	private Object lifecycleLock = new Object();

	private IPreferences preferences;

	private String preferencesName;

	/**
	 * a watchdog to handle processor events
	 */
	private ProcessorWatchdog processorWatchdog;

	private boolean started = false;

	private IPresentationSupport status;

	private boolean stopped = false;

	private boolean systemShutDown = false;

	private String title;

	private boolean wakeOnStart = true;

	private boolean wakeOnView = true;

	/**
	 * A simple lock to ensure thread safe access
	 */
	protected final Object lock = new Object();

	public CommonApplication() {
		super();
		lifecycleDispatcher = new LifecycleDispatcher(
				"application.lifecycle"); //$NON-NLS-1$
	}

	/**
	 * Activate this application. This will only work if the main thread is
	 * actually in control (e.g. in an event loop waiting for user interaction
	 * ...).
	 * <p>
	 * If there is an active window then that one will be activated, otherwise
	 * the first application window, if any.
	 */
	public void activate() {
		Toolkit.get().invokeUpdate(new Runnable() {
			@Override
			public void run() {
				IApplicationWindow window = getActive();
				if (window == null) {
					IApplicationWindow[] allAppWindows = getApplicationWindows();
					if (allAppWindows.length > 0) {
						window = allAppWindows[0];
					}
				}
				if (window != null) {
					window.activate();
				}
			}
		});
	}

	protected void addApplicationWindow(IApplicationWindow window) {
		synchronized (lock) {
			applicationWindows.add(window);
		}
	}

	/**
	 * Add a listener for a particular event type on this object.
	 * 
	 * @param id
	 *            The type identifier for the event that should be notified.
	 * @param listener
	 *            The listener that should receive the events.
	 */
	@Override
	public void addNotificationListener(EventType id,
			INotificationListener listener) {
		dispatcher.addNotificationListener(id, listener);
	}

	/**
	 * Add functionality if a new application window has been started.
	 * 
	 * @param window
	 */
	protected void basicApplicationWindowStarted(IApplicationWindow window) {
		// add application window specific functionality
	}

	/**
	 * Add functionality if a new application window has been stopped.
	 * 
	 * @param window
	 */
	protected void basicApplicationWindowStopped(IApplicationWindow window) {
		// add application window specific functionality
	}

	/**
	 * Create a default application window for this application.
	 * 
	 * @return A application window.
	 */
	abstract protected CommonApplicationWindow basicCreateApplicationWindow();

	/**
	 * During the start procedure we initialize this {@link IMain} from the
	 * command line options.
	 * <p>
	 * This is executed after install().
	 */
	protected void basicStart() {
		final ICLICommandline commandline = CLICommandline.get();

		Log.info("IMain.launch (" + commandline + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// The presence of the option alone disables waking; it is marked processed so the command
		// line processor does not treat it as unknown.
		ICLIOption option = commandline.getOption(CLIOPT_NOWAKEONSTART);
		setWakeOnStart(option == null);
		if (option != null) {
			option.setProcessed(true);
		}
		option = commandline.getOption(CLIOPT_NOWAKEONVIEW);
		setWakeOnView(option == null);
		if (option != null) {
			option.setProcessed(true);
		}

		option = commandline.getOption("launch");
		if (option != null) {
			option.setProcessed(true);
			// Launch values are parsed for blocking flags; without the option an empty array is
			// set so getLaunchOptions never returns null after start.
			setLaunchOptions(option.getValues());
		} else {
			setLaunchOptions(new String[0]);
		}
		setStatus(ApplicationStatus.OK);

		// Preferences are restored after the command line flags are read, so a stored title
		// overrides the one from configure.
		preferencesRestore();
		// make the registered actions available as formatting functors
		ProcessingDecorator.setFormattingFunctors(new IFunctorRegistry() {

			@Override
			public IFunctor[] getFunctors() {
				return ActionRegistry.get().getActions();
			}

			@Override
			public IFunctor lookupFunctor(String key) {
				return ActionRegistry.get().lookupAction(key);
			}

			@Override
			public void registerFunctor(IFunctor functor) {
				// do nothing
			}

			@Override
			public void unregisterFunctor(IFunctor functor) {
				// do nothing
			}
		});
		// Window lifecycle callbacks are moved onto the UI thread with invokeNow so subclass hooks
		// and the welcome step run there.
		applicationWindowWatchdog = new LifecycleWatchdog(this) {
			@Override
			protected void objectStarted(final Object object) {
				Toolkit.get().invokeNow(new Runnable() {
					@Override
					public void run() {
						onApplicationWindowStarted((IApplicationWindow) object);
					}
				});
			}

			@Override
			protected void objectStopped(final Object object) {
				Toolkit.get().invokeNow(new Runnable() {
					@Override
					public void run() {
						onApplicationWindowStopped((IApplicationWindow) object);
					}
				});
			}
		};
		applicationWindowWatchdog.setLabel("application watch windows");
		applicationWindowWatchdog.start();
		processorWatchdog = new ProcessorWatchdog(Outlet.get()) {
			@Override
			protected void processorActivated(IProcessor processor) {
				onProcessorActivated(processor);
			}

			@Override
			protected void processorCreated(IProcessor processor) {
				onProcessorCreated(processor);
			}

			@Override
			protected void processorDeactivated(IProcessor processor) {
				onProcessorDeactivated(processor);
			}

			@Override
			protected void processorStarted(IProcessor processor) {
				onProcessorStarted(processor);
			}

			@Override
			protected void processorStopped(IProcessor processor) {
				onProcessorStopped(processor);
			}

			// Returning true makes the watchdog report every processor the outlet knows.
			@Override
			protected boolean supports(IProcessor processor) {
				return true;
			}
		};
		processorWatchdog.setLabel("application watch processors");
		processorWatchdog.start();
	}

	protected void basicStarted() {
		lifecycleDispatcher.start();
	}

	/**
	 * During the stop procedure we stop the watchdogs and store preferences.
	 */
	protected void basicStop() {
		if (applicationWindowWatchdog != null) {
			applicationWindowWatchdog.stop();
		}
		if (processorWatchdog != null) {
			processorWatchdog.stop();
		}
		try {
			// Failing to write preferences is logged, not thrown, so shutdown still completes and
			// the stopped state is set.
			preferencesStore();
		} catch (Exception e) {
			Log.log(Level.WARN, "error writing preferences", e); //$NON-NLS-1$
		}

	}

	protected boolean basicStopRequested(Set vetoSet) {
		if (!InstrumentRegistry.get().stopRequested(vetoSet)) {
			return false;
		}
		return true;
	}

	@Override
	public void cleanupLicenseAttributes(IAttributeSupport attributeSupport) {
		ClaptzLicenseTools.cliStopAutomation(attributeSupport);
	}

	@Override
	public void configure(IElement element) {
		// An empty or missing preferences attribute leaves the current name unchanged.
		String pref = element.attributeValue("preferences", null);
		if (!StringTools.isEmpty(pref)) {
			setPreferencesName(pref);
		}
		// The current title is the default, so a missing attribute keeps it; setTitle also ignores
		// an empty value.
		pref = element.attributeValue("title", title);
		setTitle(pref);

		setWakeOnStart(ElementTools.getBoolean(element, "wakeonstart",
				isWakeOnStart()));
		setWakeOnView(ElementTools.getBoolean(element, "wakeonview",
				isWakeOnView()));
		// Each flag keeps its current value when the attribute is absent, so configure can be
		// applied repeatedly without resetting earlier settings.
		setBlocking(ElementTools.getBoolean(element, "block", isBlocking()));
	}

	/**
	 * 
	 * @return An application window
	 */
	@Override
	public final IApplicationWindow createApplicationWindow() {
		CommonApplicationWindow window = basicCreateApplicationWindow();
		// CreatedEvent is fired before the caller starts the window, so listeners see it
		// unstarted.
		CreatedEvent event = new CreatedEvent(this);
		event.setInstance(window);
		triggerEvent(event);
		return window;
	}

	protected String createDefaultTitle() {
		return PRODUCT_NAME.getString();
	}

	/**
	 * 
	 * @return the {@link IPreferences} to be used.
	 */
	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getMain()
				.node(getPreferencesName());
	}

	public void deactivate() {
		// nothing happens at the moment
	}

	/**
	 * The check and the creation are not atomic; two concurrent callers on an empty list can both
	 * create a window.
	 */
	public IApplicationWindow ensureApplicationWindow() {
		synchronized (lock) {
			if (applicationWindows.size() > 0) {
				return applicationWindows.get(0);
			}
		}
		IApplicationWindow window = createApplicationWindow();
		// The window is not added to the list here; addApplicationWindow has to be called for it
		// elsewhere, otherwise a second call creates another window.
		window.start();
		window.activate();
		return window;
	}

	/**
	 * 
	 * @return the last application window the user interacted with
	 * 
	 */
	public IApplicationWindow getActive() {
		synchronized (lock) {
			return activeApplicationWindow;
		}
	}

	/**
	 * 
	 * @return the number of active application windows for this application.
	 */
	public int getApplicationWindowCount() {
		synchronized (lock) {
			return applicationWindows.size();
		}
	}

	/**
	 * 
	 * @return all active application windows for this application.
	 */
	@Override
	public IApplicationWindow[] getApplicationWindows() {
		synchronized (lock) {
			// Returns a copy, so callers may iterate it without holding the lock while windows are
			// added or removed.
			return applicationWindows.toArray(new IApplicationWindow[applicationWindows
					.size()]);
		}
	}

	@Override
	public final Object getAttribute(Object key) {
		synchronized (lock) {
			return attributes.get(key);
		}
	}

	public String[] getLaunchOptions() {
		return launchOptions;
	}

	/**
	 * 
	 * @return The {@link IPreferences} used to store and retrieve settings.
	 */
	@Override
	public IPreferences getPreferences() {
		// Created lazily, so setPreferencesName must be called before the first access; a later
		// name change does not switch the cached node.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * 
	 * @return The name of the {@link IPreferences} used to store and retrieve
	 *         settings.
	 */
	public String getPreferencesName() {
		return preferencesName;
	}

	public IPresentationSupport getStatus() {
		synchronized (lock) {
			return status;
		}
	}

	public String getTitle() {
		// The default title is computed lazily, and only once, because setTitle refuses empty
		// values and the field never becomes null again after this.
		if (title == null) {
			title = createDefaultTitle();
		}
		return title;
	}

	protected void install() {
		Application.set(this);
		INotificationSupport senderObject = ApplicationTools
				.getApplicationWindowEventDispatcher().getObject();
		if (senderObject instanceof NotificationSupportProxy) {
			((NotificationSupportProxy) senderObject).setDelegate(this);
		}
	}

	public boolean isActive() {
		return true;
	}

	public boolean isBlocking() {
		return blocking;
	}

	@Override
	public boolean isStarted() {
		synchronized (lock) {
			return started;
		}
	}

	/**
	 * 
	 * @return TRUE if the application has been stopped.
	 */
	protected boolean isStopped() {
		synchronized (lock) {
			return stopped;
		}
	}

	protected boolean isSystemShutDown() {
		return systemShutDown;
	}

	public boolean isWakeOnStart() {
		return wakeOnStart;
	}

	public boolean isWakeOnView() {
		return wakeOnView;
	}

	protected final void onApplicationWindowStarted(IApplicationWindow window) {
		basicApplicationWindowStarted(window);
		// initialWindow is read and written without a lock; it relies on this method running on
		// the UI thread through invokeNow, so the welcome is shown only for the first window
		// started.
		if (initialWindow) {
			initialWindow = false;
			ApplicationTools.performWelcome(this);
		}
	}

	protected final void onApplicationWindowStopped(IApplicationWindow window) {
		basicApplicationWindowStopped(window);
	}

	/**
	 * Callback if a processor is activated.
	 * 
	 * @param processor
	 */
	protected void onProcessorActivated(IProcessor processor) {
		// nothing to do
	}

	/**
	 * Callback if a processor is created.
	 * 
	 * @param processor
	 */
	protected void onProcessorCreated(IProcessor processor) {
		// nothing to do
	}

	/**
	 * Callback if a processor is deactivated.
	 * 
	 * @param processor
	 */
	protected void onProcessorDeactivated(IProcessor processor) {
		// nothing to do
	}

	/**
	 * Callback if a processor is started.
	 * 
	 * @param processor
	 */
	protected void onProcessorStarted(IProcessor processor) {
		// nothing to do
	}

	/**
	 * Callback if a processor is stopped.
	 * 
	 * @param processor
	 */
	protected void onProcessorStopped(IProcessor processor) {
		// nothing to do
	}

	/**
	 * Hook to prepare default values in the preferences.
	 * 
	 * @param preferences
	 */
	protected void preferencesInit(IPreferences preferences) {
		// add some initialisation for some default values
	}

	/**
	 * Restore preferences of this {@link IApplication}
	 * 
	 * @see #preferencesRestore(IPreferences)
	 */
	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		preferencesRestore(preferences);
	}

	/**
	 * Restore preferences of this {@link IApplication}
	 */
	protected void preferencesRestore(IPreferences preferences) {
		setTitle(preferences.get(PREF_TITLE));
	}

	/**
	 * Store preferences of this {@link IApplication}
	 * 
	 * @see #preferencesStore(IPreferences)
	 */
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		preferencesStore(preferences);
	}

	/**
	 * Store preferences of this {@link IApplication}
	 */
	protected void preferencesStore(IPreferences preferences) {
		// nothing to store atm
	}

	/**
	 * Perform actions on a commandline.
	 * <p>
	 * This method may be called several times; an already processed
	 * commandline is not processed again.
	 * 
	 * @param commandline
	 *            Commands to be processed
	 * 
	 * @return The result of the operation.
	 */
	protected int processCommandline(final ICLICommandline commandline) {
		// An already processed command line yields 0 without running again.
		if (commandline.isProcessed()) {
			return 0;
		}
		// The command line is processed on the UI thread; the FutureTask carries the result or
		// exception back to the calling thread.
		FutureTask<Integer> futureTask = new FutureTask<Integer>(() -> {
			return CLIProcessor.processCommandline(commandline, this);
		});
		Toolkit.get().invokeNow(futureTask);
		return ExceptionTools.futureSimpleGet(futureTask);
	}

	/**
	 * run the application with other options
	 * 
	 * @param commandline
	 * @return
	 */
	public final int relaunch(ICLICommandline commandline) {
		Log.info("IMain.relaunch (" + commandline + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		ICLIOption option = commandline.getOption(CLIOPT_NOWAKEONSTART);
		setWakeOnStart(option == null);
		if (option != null) {
			option.setProcessed(true);
		}
		option = commandline.getOption(CLIOPT_NOWAKEONVIEW);
		setWakeOnView(option == null);
		if (option != null) {
			option.setProcessed(true);
		}

		// Only the wake flags are re-read on relaunch; launch and blocking options stay as set at
		// first start.
		if (isWakeOnStart()) {
			// make sure we have at least one window open
			wakeUp();
		}

		return processCommandline(commandline);
	}

	protected void removeApplicationWindow(IApplicationWindow window) {
		synchronized (lock) {
			// Clearing the active window keeps getActive from returning a removed window; activate
			// and restore then fall back to the first remaining one.
			if (activeApplicationWindow == window) {
				activeApplicationWindow = null;
			}
			applicationWindows.remove(window);
		}
	}

	@Override
	final public Object removeAttribute(Object key) {
		// The attribute event is fired outside the lock so listeners may read or change attributes
		// without deadlock.
		Object old;
		synchronized (lock) {
			old = attributes.remove(key);
		}
		triggerEvent(new AttributeChangedEvent(this, key, old, null));
		return old;
	}

	/**
	 * Remove a listener for events of a particular type.
	 * 
	 * @param id
	 *            The type identifier for the listeners that should be removed.
	 * @param listener
	 *            The listener to remove.
	 */
	@Override
	public void removeNotificationListener(EventType id,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(id, listener);
	}

	/**
	 * Restore the active application window, or the first one if none is
	 * active.
	 */
	public void restore() {
		Toolkit.get().invokeUpdate(new Runnable() {
			@Override
			public void run() {
				IApplicationWindow window = getActive();

				if (window == null) {
					IApplicationWindow[] allAppWindows = getApplicationWindows();
					if (allAppWindows.length > 0) {
						window = allAppWindows[0];
					}
				}

				if (window != null) {
					window.restore();
				}
			}
		});
	}

	/**
	 * run the commandline. Per default nothing happens
	 * 
	 * @param commandline
	 * @return the status code
	 */
	protected int run(ICLICommandline commandline) {
		return 0;
	}

	protected void setActive(CommonApplicationWindow applicationWindow) {
		synchronized (lock) {
			activeApplicationWindow = applicationWindow;

			// Dialogs and activities are parented to the newly active window; a null argument
			// passes through to both unchanged.
			DialogMapper.get().setTopLevelComponentProvider(
					applicationWindow);
			ActivityEnvironment.get().setActiveActivity(applicationWindow);
		}
	}

	@Override
	final public Object setAttribute(Object key, Object value) {
		Object old;
		synchronized (lock) {
			old = attributes.put(key, value);
		}
		triggerEvent(new AttributeChangedEvent(this, key, old, value));
		return old;
	}

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	/**
	 * Parse the launchoptions for their specific meaning.
	 * 
	 * @param launchOptions
	 */
	protected void setLaunchOptions(String[] launchOptions) {
		this.launchOptions = launchOptions;
		if (launchOptions != null) {
			// Later flags win: for example "block", "noblock" ends non-blocking. A null array
			// leaves blocking unchanged, and a null element throws.
			for (int i = 0; i < launchOptions.length; i++) {
				if (launchOptions[i].equals(LAUNCHFLAG_NOBLOCK)) {
					setBlocking(false);
				} else if (launchOptions[i].equals(LAUNCHFLAG_NOT_BLOCK)) {
					setBlocking(false);
				} else if (launchOptions[i].equals(LAUNCHFLAG_BLOCK)) {
					setBlocking(true);
				}
			}
		}
	}

	/**
	 * Set a new name that will be used with the {@link PreferencesFactory} to
	 * store and retrieve preferences for this application.
	 * 
	 * @param preferencesName
	 *            A name to retrieve the preferences.
	 */
	public void setPreferencesName(String preferencesName) {
		this.preferencesName = preferencesName;
	}

	protected void setStarted(boolean started) {
		this.started = started;
	}

	public void setStatus(IPresentationSupport status) {
		// before is read outside the lock, so with concurrent setters the old value in the change
		// event may not match the value actually replaced.
		IPresentationSupport before = this.status;
		synchronized (lock) {
			this.status = status;
		}
		// An event is fired even when the new status equals the old one.
		triggerChange(ATTR_STATUS, before, this.status);
	}

	protected void setStopped(boolean theStopped) {
		stopped = theStopped;
	}

	public void setTitle(String title) {
		// Empty or null titles are ignored, so a missing stored preference keeps the configured or
		// default title instead of clearing it.
		if (StringTools.isEmpty(title)) {
			return;
		}
		String before = this.title;
		this.title = title;
		triggerChange(ATTR_TITLE, before, this.title);
	}

	public void setWakeOnStart(boolean wakeOnStart) {
		this.wakeOnStart = wakeOnStart;
	}

	public void setWakeOnView(boolean wakeOnView) {
		this.wakeOnView = wakeOnView;
	}

	/**
	 * successive initialisation of the application object
	 * <p>
	 * initialises all sub-objects of this object and sets preferences
	 */
	@Override
	final public void start() {
		// Guarded by lifecycleLock so concurrent start calls run install and basicStart at most
		// once; a stopped instance can never be restarted because stopped is never reset here.
		synchronized (lifecycleLock) {
			if (isStarted() || isStopped()) {
				return;
			}

			Log.log(Level.DEBUG, "CommonApplication.start()"); //$NON-NLS-1$
			// install must run before basicStart so Application.set and the window event proxy
			// delegate are in place before watchdogs begin reporting window and processor events.
			install();
			basicStart();
			setStarted(true);
			// The shutdown hook calls stop, which returns early if stop already ran, so an
			// explicit stop followed by JVM exit performs basicStop only once.
			EventBus.get().register(this);
			Runtime.getRuntime().addShutdownHook(
					new Thread(new Runnable() {
						@Override
						public void run() {
							stop();
						}
					}, "CommonApplication.Shutdown")); //$NON-NLS-1$
		}
		// Events are fired outside lifecycleLock so listeners that call back into start or stop on
		// another thread do not deadlock on it.
		triggerEvent(new StartedEvent(this));

		basicStarted();
		
		// run is called after basicStarted, so subclasses see the lifecycle dispatcher already
		// started when handling the command line.
		run(CLICommandline.get());

	}

	/**
	 * stop this instance
	 * <p>
	 * This implementation will stop the own components and unregister from the
	 * event bus.
	 */
	@Override
	final public void stop() {
		synchronized (lifecycleLock) {
			// Returns early unless started and not yet stopped; this makes repeated stop calls,
			// including the one from the shutdown hook, harmless.
			if (!isStarted() || isStopped()) {
				return;
			}
			Log.info("CommonApplication.stop()"); //$NON-NLS-1$
			// The lifecycle dispatcher is stopped before basicStop, so its managed components end
			// before the watchdogs stop and preferences are written.
			lifecycleDispatcher.stop();

			basicStop();
			setStarted(false);
			setStopped(true);
		}
		// StoppedEvent is sent before unregistering from the event bus, so bus handlers can still
		// react to it.
		triggerEvent(new StoppedEvent(this));
		EventBus.get().unregister(this);
	}

	/**
	 * see {@link #stop()}
	 * 
	 * @param vetoSet
	 *            the set of {@link IStartStop} already asked for the stop
	 *            request. This implementation will generate a
	 *            {@link StopRequestedEvent} which can be used to veto the stop.
	 * @return true if stopping is allowed
	 */
	final public boolean stopRequested(Set vetoSet) {
		// The veto set prevents endless recursion when objects ask each other about stopping; an
		// object already in the set answers true without asking again. A null set skips this
		// protection.
		if (vetoSet != null) {
			if (vetoSet.contains(this)) {
				return true;
			}
			vetoSet.add(this);
		}

		// Any veto short-circuits: later checks and the StopRequestedEvent are skipped once one
		// party refuses.
		if (!lifecycleDispatcher.stopRequested(vetoSet)) {
			return false;
		}

		if (!basicStopRequested(vetoSet)) {
			return false;
		}

		Event notification = new StopRequestedEvent(this,
				vetoSet);
		triggerEvent(notification);
		// Listeners veto by marking the event, so the answer is read only after all listeners have
		// been notified.
		return !notification.isVetoed();
	}

	/**
	 * Send a {@link AttributeChangedEvent} to
	 * {@link #triggerEvent(Event)}.
	 */
	protected void triggerChange(Object attribute, Object oldValue,
			Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue,
				newValue));
	}

	/**
	 * Deliver the message to all current notification listeners.
	 * 
	 * @param event
	 *            The {@link Event} that should be delivered.
	 */
	protected void triggerEvent(final Event event) {
		// Runtime errors from listeners are reported instead of thrown, so one failing listener
		// cannot abort start, stop or a setter. Errors thrown by listeners are not caught here.
		try {
			dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			String title = CommonMessages.InternalErrorTitle.getString();
			String message = CommonMessages.InternalError.getString();
			Reporter.get().reportError(title, message, e, 0);
		}
	}

	/**
	 * wake up the application, making sure an application window exists and
	 * activating it.
	 */
	public void wakeUp() {
		// Runs on the calling thread before the UI update, so a window exists when the queued
		// runnable looks for one.
		ensureApplicationWindow();

		Toolkit.get().invokeUpdate(new Runnable() {
			@Override
			public void run() {
				IApplicationWindow window = getActive();

				if (window == null) {
					IApplicationWindow[] allAppWindows = getApplicationWindows();
					if (allAppWindows.length > 0) {
						window = allAppWindows[0];
					}
				}

				if (window != null) {
					window.wakeUp();
				}
			}
		});

		// activate queues its own update after the wake-up update, so the window is woken before
		// it is brought to front.
		activate();
	}

}
