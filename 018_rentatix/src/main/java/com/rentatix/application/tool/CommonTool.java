package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;

import java.util.Set;

/**
 * Base of the tools that work on the view parts of one application window. While started, the tool
 * is kept on the {@link ToolStack} of its window and runs a {@link CommonToolSession} on the
 * active view part of the window; when another view part becomes active, the session moves to it.
 * Stopping the tool stops its session and tells the listeners (among them the tool stack) with a
 * {@link StoppedEvent}.
 */
public abstract class CommonTool implements ITool, INotificationSupport {

	private final IApplicationWindow applicationWindow;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final String id;

	/**
	 * Kept in a field so that stop() removes the same listener instance that start() added.
	 */
	private final INotificationListener listenActiveViewPart = new AttributeChangeListener(
			IApplicationWindow.ATTR_ACTIVEVIEWPART) {
		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			onActiveViewPartChanged((IViewPart) event.getNewValue());
		}
	};

	private CommonToolSession session;

	private boolean started;

	protected CommonTool(String id, IApplicationWindow applicationWindow) {
		super();
		this.id = id;
		this.applicationWindow = applicationWindow;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Create the session of this tool on <code>viewer</code>, or null if the tool has nothing to do
	 * there.
	 */
	protected abstract CommonToolSession createSession(IViewer viewer);

	public IApplicationWindow getApplicationWindow() {
		return applicationWindow;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The session on the active view part, or null.
	 */
	public CommonToolSession getSession() {
		return session;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	protected void onActiveViewPartChanged(IViewPart viewPart) {
		// The old session stops before the new one starts, so this tool never runs two sessions at
		// once; a view part that gets no session leaves the session null.
		stopSession();
		startSession(viewPart);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Start the tool: it joins the tool stack of its window (which stops the tools it excludes) and
	 * starts a session on the active view part.
	 */
	@Override
	public void start() {
		if (started) {
			return;
		}
		// Set before joining the tool stack, so a start() reached again while the stack starts the
		// tool returns at once instead of joining twice.
		started = true;
		ToolStack.get(applicationWindow).startTool(this);
		// Listening begins after joining the stack; from here on each change of the active view
		// part moves the session.
		applicationWindow.addNotificationListener(AttributeChangedEvent.ID, listenActiveViewPart);
		startSession(applicationWindow.getActiveViewPart());
	}

	/**
	 * Only view parts that are viewers get a session.
	 */
	protected void startSession(IViewPart viewPart) {
		if (!(viewPart instanceof IViewer) || !supports((IViewer) viewPart)) {
			return;
		}
		CommonToolSession newSession = createSession((IViewer) viewPart);
		// The tool stays started without a session; stopSession has already cleared the old one.
		if (newSession == null) {
			return;
		}
		session = newSession;
		session.start();
	}

	@Override
	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		// The listener goes first, so no change of view part can start a new session after the
		// session below is stopped.
		applicationWindow.removeNotificationListener(AttributeChangedEvent.ID, listenActiveViewPart);
		stopSession();
		// Sent last, when the session is already stopped, so listeners such as the tool stack see
		// a fully stopped tool.
		dispatcher.triggerEvent(new StoppedEvent(this));
	}

	@Override
	public boolean stopRequested(Set reasons) {
		// This tool never refuses to stop, whatever the reasons.
		return true;
	}

	protected void stopSession() {
		CommonToolSession oldSession = session;
		// Cleared before stopping, so getSession() returns null while the old session stops and a
		// nested stopSession() does nothing.
		session = null;
		if (oldSession != null) {
			oldSession.stop();
		}
	}

	/**
	 * <code>true</code> if the tool works on <code>viewer</code>; all viewers by default.
	 */
	protected boolean supports(IViewer viewer) {
		return true;
	}
}
