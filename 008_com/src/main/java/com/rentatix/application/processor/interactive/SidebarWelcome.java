/*
 * Activates the default sidebar whenever an application window starts, passing the started object
 * to the sidebar functor under the key "com.rentatix.application.window". A lifecycle watchdog on
 * the application's notification support is created after construction and stopped before
 * destruction.
 */
package com.rentatix.application.processor.interactive;

import com.rentatix.claptz.application.model.Application;

import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.LifecycleWatchdog;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

@SuppressWarnings("restriction")
public class SidebarWelcome {
	private static final ILogger Log = PACKAGE.Log;

	private LifecycleWatchdog applicationWindowWatchdog;

	@PostConstruct
	public void install() {
		INotificationSupport ns = (INotificationSupport) Application.get();
		// Without an application no watchdog is created, and uninstall then has nothing to stop.
		if (ns == null) {
			return;
		}
		this.applicationWindowWatchdog = new LifecycleWatchdog(ns) {
			@Override
			protected void objectStarted(Object object) {
				onApplicationWindowStarted(object);
			}
		};
		this.applicationWindowWatchdog.setLabel("application window singleton processor factory watch windows");
		this.applicationWindowWatchdog.start();
	}

	protected void onApplicationWindowStarted(Object object) {
		IArgs args = Args.create();
		args.put("com.rentatix.application.window", object);
		SidebarActivator.activateDefaultSidebar(args);
	}

	@PreDestroy
	protected void uninstall() {
		if (this.applicationWindowWatchdog != null) {
			this.applicationWindowWatchdog.stop();
		}
	}
}
