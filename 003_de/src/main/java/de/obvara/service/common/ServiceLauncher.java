/*
 * Starts and stops all registered service containers as a lifecycle component. start and stop flip
 * a shared flag under a lock and then hand the work to a background task, so both return before
 * any container has changed state. Starting first installs the services of the
 * 'com.rentatix.service' extension point, then starts the containers marked for autostart unless
 * the command line turns this off. Stopping stops every registered container.
 */
package de.obvara.service.common;

import de.obvara.claptz.IExtensionPoint;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Set;
import java.util.concurrent.Future;

@BeanComponent(role = "container.lifecycle")
public class ServiceLauncher implements IStartStop {

	/**
	 * The option of the program's command line (the bridge's) that leaves the containers stopped.
	 */
	public static final String CLIOPT_NOAUTOSTART = "noautostart";

	private final static ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Object lock = new Object();

	/**
	 * Records the requested state and is set before the background work runs, so it can read true
	 * while containers are still starting.
	 */
	private boolean started = false;

	/**
	 * The pending background task; each task clears it when it finishes.
	 */
	private volatile Future activeAction;

	protected void basicStart() {
		IExtensionPoint extensionPoint = InstrumentRegistry.get()
				.lookupExtensionPoint("com.rentatix.service");
		if (extensionPoint == null) {
			Log.log(Level.WARN, "extension point 'com.rentatix.service' not available");
		} else {
			// A failed install is only logged, and the containers are still processed afterwards.
			Object extensionPointHandler = extensionPoint.getInstaller();
			try {
				((ExtensionPointHandlerAdapter) extensionPointHandler).install();
			} catch (InstrumentRegistryException e) {
				Log.log(Level.WARN, "extension point 'com.rentatix.service' service installation failed", e);
			}
		}
		ICLICommandline commandline = CLICommandline.get();
		// A missing command line counts as autostart enabled; only a present command line that
		// carries the option turns it off.
		boolean autostart = commandline == null || commandline.getOption(CLIOPT_NOAUTOSTART) == null;
		for (IServiceContainerContainer container : ServiceContainerRegistry.get()
				.getServiceContainers()) {
			// Only containers flagged for autostart are started, none with the option
			// "noautostart"; a failing container is reported and the rest still start.
			if (autostart && container.isAutoStart()) {
				try {
					container.start();
				} catch (Exception e) {
					Reporter.get().reportError(
							Msg.getString("ServiceLauncher.report.title"),
							Msg.getString("ServiceLauncher.reportStartFailed", container.getId()), e,
							0);
				}

			}
		}
	}

	/**
	 * Stops every registered container regardless of its autostart flag; each failure is reported
	 * and the loop continues.
	 */
	protected void basicStop() {
		for (IServiceContainerContainer container : ServiceContainerRegistry.get()
				.getServiceContainers()) {
			try {
				container.stop();
			} catch (Exception e) {
				Reporter.get().reportError(
						Msg.getString("ServiceLauncher.report.title"),
						Msg.getString("ServiceLauncher.reportStopFailed", container.getId()), e,
						0);
			}
		}
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public void start() {
		// Checking and setting the flag together under the lock means only the first of repeated
		// or concurrent start calls submits a task.
		synchronized (lock) {
			if (started) {
				return;
			}
			started = true;
		}
		activeAction = Executor.get().submit(() -> {
			Log.debug("service launcher starting");
			basicStart();
			Log.debug("service launcher started");
			activeAction = null;
		});
	}

	@Override
	public void stop() {
		synchronized (lock) {
			if (!started) {
				return;
			}
			started = false;
		}
		activeAction = Executor.get().submit(() -> {
			Log.debug("service launcher stopping");
			basicStop();
			Log.debug("service launcher stopped");
			activeAction = null;
		});
	}

	/**
	 * Always agrees to a stop request, whatever the requesters are.
	 */
	public boolean stopRequested(Set stopRequesters) {
		return true;
	}

}
