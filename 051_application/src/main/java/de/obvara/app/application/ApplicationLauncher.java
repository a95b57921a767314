/*
 * Chooses and starts the application of a process once its surrounding context reports that it has
 * started. setContext first installs an internal placeholder as the active application and
 * subscribes to the context's start, stop-request and stop events. initialize reads launch and
 * nolaunch defaults from the infoset configuration and registers both as command line options. On
 * the start event, onContextStarted lets the command line override those defaults, then picks an
 * application bean by id, by the Default annotation or as the sole candidate. setApplication
 * publishes the choice through Application and ties its start and stop to the instrument
 * registry's events.
 */
package de.obvara.app.application;

import de.obvara.claptz.IInstrumentRegistry;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.platform.launch.ILaunchSupport;
import de.obvara.platform.launch.LauncherFactory;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CLIOptionDescriptorRegistry;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.infoset.Configuration;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * A class that provides support for application development.
 * <ul>
 * <li>parse the cli for application related switches</li>
 * <li>start and terminate an application when an extension point is available.</li>
 * </ul>
 * 
 * 
 */
public class ApplicationLauncher implements IContextSupport, ILaunchSupport,
		IElementConfigurable {

	/**
	 * Option and configuration key whose first value names the application bean to look up.
	 */
	public static final String CLIOPT_LAUNCH = "launch";

	/**
	 * Option and configuration key that suppresses choosing any application; on the command line
	 * its mere presence counts, whatever its values.
	 */
	public static final String CLIOPT_NOLAUNCH = "nolaunch";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Process-wide return code, read and written only through getRc and setRc in this class.
	 */
	private static int rc;

	/**
	 * no error occured
	 */
	public static final int RC_DEFAULT = 0;

	/**
	 * anything during start / stop failed
	 */
	public static final int RC_UNEXPECTEDERROR = -1000;

	public static int getRc() {
		return rc;
	}

	public static void setRc(int rc) {
		ApplicationLauncher.rc = rc;
	}

	/**
	 * Forwards the context's StartedEvent to onContextStarted; it is registered in setContext.
	 */
	private final INotificationListener<StartedEvent> listenContextStarted = new INotificationListener<StartedEvent>() {

		public void handleEvent(StartedEvent event) {
			onContextStarted();
		}
	};

	private final INotificationListener<StoppedEvent> listenContextStopped = new INotificationListener<StoppedEvent>() {

		public void handleEvent(StoppedEvent event) {
			onContextStopped();
		}
	};

	private final INotificationListener<StopRequestedEvent> listenContextStopRequested = new INotificationListener<StopRequestedEvent>() {

		public void handleEvent(StopRequestedEvent event) {
			onContextStopRequested(event);
		}
	};

	/**
	 * Placeholder that setContext installs as the active application before the real one is
	 * chosen; setApplication attaches the real application to it, and onContextStarted compares
	 * against it to detect that no Default-annotated candidate was found.
	 */
	private final ApplicationDummy dummy = new ApplicationDummy();

	private boolean nolaunch = false;

	private String launchId = null;

	public ApplicationLauncher() {
		super();
	}

	public void configure(IElement element)
			throws ConfigurationException {
		// The current field values act as fallbacks, so a key missing from the element keeps what
		// was set before.
		setLaunchId(ElementTools.getString(element, CLIOPT_LAUNCH,
				getLaunchId()));
		setNolaunch(ElementTools.getBoolean(element, CLIOPT_NOLAUNCH,
				isNolaunch()));
	}

	protected IApplication getApplication() {
		return Application.get();
	}

	/**
	 * @return The launchId for running the application
	 */
	public String getLaunchId() {
		return launchId;
	}

	/**
	 * Runs after construction; values configured here become the defaults that onContextStarted
	 * may override from the command line, and a ConfigurationException is only printed, leaving
	 * the earlier values in place.
	 */
	@PostConstruct
	public void initialize() {
		// configure launcher from obvara infoset configuration
		IElement element = Configuration.get().element(getClass().getName());
		if (element != null) {
			try {
				configure(element);
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
		}
		// nolaunch is a simple boolean cli switch
		CLIOptionDescriptorRegistry.get().registerDescriptor(
				new CLIOptionDescriptor(ApplicationLauncher.CLIOPT_LAUNCH, //
						null, //
						null));
		CLIOptionDescriptorRegistry.get().registerDescriptor(
				new CLIOptionDescriptor(ApplicationLauncher.CLIOPT_NOLAUNCH, //
						null, null));
	}

	/**
	 * @return the nolaunch
	 */
	public boolean isNolaunch() {
		return nolaunch;
	}

	/**
	 * When the context is started, select the application defined by the
	 * launch parameter.
	 */
	protected void onContextStarted() {
		boolean noapp = isNolaunch();
		String defaultLaunch = getLaunchId();

		// The command line overrides only when CLICommandline.get() returns one; launch takes its
		// first value, and a launch option without values leaves the configured id in place.
		if (CLICommandline.get() != null) {
			ICLIOption launch;
			launch = CLICommandline.get().getOption(CLIOPT_LAUNCH);
			if (launch != null) {
				launch.setProcessed(true);
				String[] args = launch.getValues();
				if (args.length > 0) {
					defaultLaunch = args[0];
				}
			}
			ICLIOption nolaunch = CLICommandline.get().getOption(
					CLIOPT_NOLAUNCH);
			// Any nolaunch option present on the command line forces noapp, even if the
			// configuration said false.
			if (nolaunch != null) {
				nolaunch.setProcessed(true);
				noapp = true;
			}
		}

		if (noapp) {
			// nolaunch always wins
			return;
		}

		// Without an id the bean container is searched by role: for example, three candidates with
		// none annotated Default leave the placeholder active and end in an exception, one
		// candidate is taken directly, and zero candidates select nothing.
		if (defaultLaunch == null) {
			// look up the registered applications
			List<IApplication> applicationList = BeanContainer
					.get()
					.lookupBeans(
							IApplication.BEAN_ROLE_APPLICATION,
							IApplication.class);
			if (applicationList.size() > 1) {
				// more than one candidate, use the one annotated as default
				for (Iterator<IApplication> i = applicationList.iterator(); i
						.hasNext();) {
					IApplication application = i.next();
					if (application.getClass().getAnnotation(
							IApplication.Default.class) != null) {
						setApplication(application);
						break;
					}
				}
				if (getApplication() == dummy) {
					throw new RuntimeException("main undefined, exiting");
				}
			} else if (applicationList.size() > 0) {
				setApplication(applicationList.get(0));
			}
		} else {
			// An explicit id is looked up by name; a null result is still passed to setApplication
			// and published before the exception below is thrown.
			setApplication(BeanContainer.get().lookupBean(
					defaultLaunch, IApplication.class));
			if (getApplication() == null) {
				throw new RuntimeException("main '" + defaultLaunch
						+ "' undefined, exiting");
			}
		}
		// remove splash screen in case we have a native launcher
		try {
			// Reached unless nolaunch was set or an exception was thrown above; failing to create
			// the native launcher is only logged as a warning and does not abort the start.
			LauncherFactory.get().createLauncher(this).hideSplash();
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, "attaching native launcher failed", e);
		}
	}

	/**
	 * Empty hooks for subclasses; the context's stop and stop-request events reach them but do
	 * nothing here.
	 */
	protected void onContextStopped() {
	}

	protected void onContextStopRequested(StopRequestedEvent event) {
	}

	/**
	 * Relaunch the current application with different parameters.
	 * 
	 * @param args
	 *            The new commandline arguments
	 * @return An integer returncode
	 */
	public int relaunch(String[] args) {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.debug("relaunch " + Arrays.toString(args));
		}

		// Stays RC_DEFAULT when the active application does not implement
		// IApplicationLaunchSupport; any Throwable from parsing the arguments or relaunching
		// becomes RC_UNEXPECTEDERROR.
		int rc = RC_DEFAULT;
		try {
			ICLICommandline commandLine = CLICommandline
					.createCommandLine(args);
			if (getApplication() instanceof IApplicationLaunchSupport) {
				rc = ((IApplicationLaunchSupport) getApplication())
						.relaunch(commandLine);
			}
		} catch (Throwable e) {
			Log.log(Level.SEVERE, "relaunch error", e);
			rc = RC_UNEXPECTEDERROR;
		}
		return rc;
	}

	/**
	 * Attaches the chosen application to the placeholder and publishes it, then registers two
	 * registry listeners: on the start event an IStartStop is started or else a Runnable is run,
	 * and on the about-to-stop event only an IStartStop is stopped.
	 */
	protected void setApplication(IApplication application) {
		dummy.attach(application);
		Application.set(application);

		final IApplication applicationFinal = application;
		IInstrumentRegistry registry = InstrumentRegistry.get();
		// start and stop the application along with the registry
		registry.addNotificationListener(StartedEvent.ID,
				new INotificationListener<StartedEvent>() {
					public void handleEvent(StartedEvent event) {
						if (applicationFinal instanceof IStartStop) {
							((IStartStop) applicationFinal).start();
						} else if (applicationFinal instanceof Runnable) {
							((Runnable) applicationFinal).run();
						}
					}
				});
		registry.addNotificationListener(
				IInstrumentRegistry.AboutToStopEvent.ID,
				new INotificationListener<IInstrumentRegistry.AboutToStopEvent>() {
					public void handleEvent(
							IInstrumentRegistry.AboutToStopEvent event) {
						if (applicationFinal instanceof IStartStop) {
							((IStartStop) applicationFinal).stop();
						}
					}
				});
	}

	/**
	 * Must run before the context fires StartedEvent, because the listeners registered here drive
	 * the choice of application; a context without INotificationSupport gets no listeners, and
	 * only the placeholder is set.
	 */
	public void setContext(Object context) throws ConfigurationException {
		// set an early dummy as application to catch lifecycle events that
		// occur before the real application is set
		Application.set(dummy);
		if (context instanceof INotificationSupport) {
			((INotificationSupport) context).addNotificationListener(
					StartedEvent.ID, listenContextStarted);
			((INotificationSupport) context).addNotificationListener(
					StopRequestedEvent.ID, listenContextStopRequested);
			((INotificationSupport) context).addNotificationListener(
					StoppedEvent.ID, listenContextStopped);
		}
	}

	/**
	 * @param launch
	 *            the launchId to set
	 */
	public void setLaunchId(String launch) {
		this.launchId = launch;
	}

	/**
	 * @param nolaunch
	 *            the nolaunch to set
	 */
	public void setNolaunch(boolean nolaunch) {
		this.nolaunch = nolaunch;
	}

	/**
	 * Stands in as the active application until one is chosen; listeners added to it are handed to
	 * its EventDispatcher, and attach connects that dispatcher to a real application only when it
	 * supports notifications.
	 */
	class ApplicationDummy implements IApplication, INotificationSupport {
		private final EventDispatcher dispatcher = new EventDispatcher(this);

		public ApplicationDummy() {
			super();
		}

		public void addNotificationListener(EventType type,
				INotificationListener listener) {
			dispatcher.addNotificationListener(type, listener);
		}

		public void attach(IApplication application) {
			if (application instanceof INotificationSupport) {
				dispatcher.attach((INotificationSupport) application);
			}
		}

		public void removeNotificationListener(EventType type,
				INotificationListener listener) {
			dispatcher.removeNotificationListener(type, listener);
		}
	}
}
