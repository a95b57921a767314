/*
 * Lets subclasses react to tools starting and stopping in every application window, through
 * onToolStarted and onToolStopped, filtered by supports. start adds listeners to each existing
 * window's tool stack, optionally replaying tools already on it, and then watches the application
 * for windows starting or stopping to add or remove the same listeners. stop ends that watch and
 * removes the listeners from every current window. Application.get() is cast both to
 * INotificationSupport and to IApplicationWindowFactory, so it must implement both.
 */
package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IApplicationWindowFactory;

import de.obvara.app.application.Application;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.LifecycleWatchdog;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;

import java.util.List;
import java.util.Set;

/**
 * A convenience watchdog that tries to get active tools into the scope of the
 * watchdog. This class works at the event levels from jClaptz, so its useful to
 * contribute tool support to the clients and integrate them.
 */
public class ToolWatchdog implements IStartStop {

	private LifecycleWatchdog watchdog;

	/**
	 * When true, start also calls onToolStarted for tools already on a window's stack; the
	 * no-argument constructor sets it true.
	 */
	private boolean replay;

	public ToolWatchdog() {
		this(true);
	}

	public ToolWatchdog(boolean replay) {
		this.replay = replay;
	}
	
	public boolean isReplay() {
		return replay;
	}

	public boolean isStarted() {
		return watchdog != null && watchdog.isStarted();
	}

	/**
	 * Both listeners cast the event source to ITool, as ToolStack builds its StartedEvent and
	 * StoppedEvent around the tool itself.
	 */
	private final INotificationListener listenToolStarted = new INotificationListener() {
		public void handleEvent(Event theEvent) {
			ITool tool = (ITool) theEvent.getSource();
			if (supports(tool)) {
				onToolStarted(tool);
			}
		}
	};
	
	private final INotificationListener listenToolStopped = new INotificationListener() {
		public void handleEvent(Event theEvent) {
			ITool tool = (ITool) theEvent.getSource();
			if (supports(tool)) {
				onToolStopped(tool);
			}
		}
	};

	protected final void onApplicationWindowStarted(IApplicationWindow applicationWindow) {
		// ToolStack.get attaches a new stack to the window if it has none, so listeners can be
		// added before any tool has started there.
		ToolStack toolstack = ToolStack.get(applicationWindow);
		toolstack.addNotificationListener(StartedEvent.ID, listenToolStarted);
		toolstack.addNotificationListener(StoppedEvent.ID, listenToolStopped);
	}

	protected final void onApplicationWindowStopped(IApplicationWindow applicationWindow) {
		ToolStack toolstack = ToolStack.get(applicationWindow);
		toolstack.removeNotificationListener(StartedEvent.ID, listenToolStarted);
		toolstack.removeNotificationListener(StoppedEvent.ID, listenToolStopped);
	}

	protected void onToolStarted(ITool tool) {
		// do nothing
	}

	protected void onToolStopped(ITool tool) {
		// do nothing
	}

	/**
	 * replay every Tool by sending the onToolStarted event to it.
	 * 
	 * @param applicationWindowFactory
	 */
	protected void replay(IApplicationWindowFactory applicationWindowFactory) {
		IApplicationWindow[] windows = applicationWindowFactory.getApplicationWindows();
		for (IApplicationWindow applicationWindow : windows) {
			onApplicationWindowStarted(applicationWindow);
			if (isReplay()) {
				// getTools returns a copy ordered from the earliest pushed tool upward, so hooks
				// may start or stop tools without disturbing this loop.
				List<ITool> tools = ToolStack.get(applicationWindow).getTools();
				for (ITool tool : tools) {
					if (supports(tool)) {
						onToolStarted(tool);
					}
				}
			}
		}
	}

	public void start() {
		INotificationSupport source = (INotificationSupport) Application.get();
		// Without an application no watchdog is created, and isStarted keeps returning false.
		if (source == null) {
			return;
		}
		// Windows that already exist are handled here; the watchdog created next reports windows
		// that start or stop from then on.
		replay((IApplicationWindowFactory) source);		
		watchdog = new LifecycleWatchdog(source) {

			@Override
			protected void objectStarted(Object newObject) {
				onApplicationWindowStarted((IApplicationWindow) newObject);
			}

			@Override
			protected void objectStopped(Object oldObject) {
				onApplicationWindowStopped((IApplicationWindow) oldObject);
			}
		};
		watchdog.setLabel("tool watch windows"); //$NON-NLS-1$
		watchdog.start();
	}

	public void stop() {
		if (watchdog != null) {
			watchdog.stop();
			watchdog = null;
		}
		// Listeners are removed from every window the factory lists now, whether or not start
		// created a watchdog.
		IApplicationWindow[] applicationWindows = ((IApplicationWindowFactory) Application.get())
				.getApplicationWindows();
		for (IApplicationWindow applicationWindow : applicationWindows) {
			onApplicationWindowStopped(applicationWindow);
		}
	}

	/**
	 * Agrees to every stop request, whatever the context holds.
	 */
	public boolean stopRequested(Set aContext) {
		return true;
	}

	/**
	 * check if the tool is supported by this watchdog
	 * 
	 * @param tool
	 * @return
	 */
	protected boolean supports(ITool tool) {
		// By default every tool reaches the hooks; overriding this narrows which tool events are
		// passed on.
		return true;
	}

}
