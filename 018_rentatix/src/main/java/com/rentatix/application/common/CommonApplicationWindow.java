package com.rentatix.application.common;

import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;

import java.util.Set;

/**
 * Lifecycle is one-shot: once stopped, a window can never be started again; state changes are
 * guarded by the inherited lock.
 */
public abstract class CommonApplicationWindow extends CommonActivity implements
		IApplicationWindow {

	private final CommonApplication application;

	private boolean started = false;

	private boolean stopped = false;

	private IApplicationSubject subject;

	public CommonApplicationWindow(CommonApplication application) {
		super();
		this.application = application;
	}

	/**
	 * Activate this window - i.e. make it the active window of the
	 * application.
	 * 
	 */
	final public void activate() {
		// Activation before start or after stop is silently ignored, so a stopped window cannot
		// become active again.
		if (!isStarted()) {
			return;
		}
		basicActivate();
	}

	protected void basicActivate() {
		getApplication().setActive(this);
	}

	protected void basicDeactivate() {
		// Only clears the active slot if this window still holds it, so deactivating does not
		// unset another window.
		if (getApplication().getActive() == this) {
			getApplication().setActive(null);
		}
	}

	protected void basicMaximize() {
		// default do nothing
	}

	protected void basicMinimize() {
		// default do nothing
	}

	protected void basicRestore() {
		// default do nothing
	}

	protected void basicStart() {
		getApplication().addApplicationWindow(this);
	}

	protected void basicStop() {
		getApplication().removeApplicationWindow(this);
	}

	/**
	 * Default refuses every stop request; subclasses must return true before listeners are even
	 * asked.
	 */
	protected boolean basicStopRequested(Set breadcrumbs) {
		return false;
	}

	protected void basicWakeUp() {
		// default do nothing
	}

	/**
	 * Deactivate this window.
	 * 
	 */
	final public void deactivate() {
		basicDeactivate();
	}

	/**
	 * @return the application
	 */
	public CommonApplication getApplication() {
		return application;
	}

	/**
	 * @return the subject
	 */
	synchronized public IApplicationSubject getSubject() {
		return subject;
	}

	/**
	 * @return Check, if this window is the currently active window on the
	 *         application.
	 */
	public boolean isActive() {
		return getApplication().getActive() == this;
	}

	/**
	 * @return Check whether this application window is up and running.
	 */
	public boolean isStarted() {
		// Reads under the same lock that start and stop hold while changing the flags.
		synchronized (lock) {
			return started;
		}
	}

	/**
	 * @return Check, if this application window has been stopped.
	 */
	protected boolean isStopped() {
		synchronized (lock) {
			return stopped;
		}
	}

	/**
	 * Maximize the window
	 * 
	 */
	final public void maximize() {
		if (!isStarted()) {
			return;
		}
		basicMaximize();
	}

	/**
	 * Minimize the window
	 * 
	 */
	final public void minimize() {
		if (!isStarted()) {
			return;
		}
		basicMinimize();
	}

	protected IApplicationWindow myself() {
		return this;
	}

	@Override
	protected void onFinallyRelease() {
		super.onFinallyRelease();
		// Runs after the stopped event, so listeners of that event still see the subject.
		subject = null;
	}

	/*
	 * Override {@link IAttributeSupport#removeAttribute(Object)} to inject
	 * events.
	 */
	final public Object removeAttribute(Object key) {
		// The event carries null as new value, the same shape a set to null produces.
		Object oldValue = super.removeAttribute(key);
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, null));
		return oldValue;
	}

	/**
	 * Restore the window back to normal sized state.
	 * 
	 */
	final public void restore() {
		if (!isStarted()) {
			return;
		}
		basicRestore();
	}

	/*
	 * Override {@link IAttributeSupport#setAttribute(Object, Object)} to inject
	 * events.
	 */
	final public Object setAttribute(Object key, Object value) {
		Object oldValue = super.setAttribute(key, value);
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, value));
		return oldValue;
	}

	/**
	 * Set the model for this application window.
	 * 
	 * @param subject
	 *            the model this application window is bound to
	 */
	public void setSubject(IApplicationSubject subject) {
		// The event fires even when old and new subject are the same.
		IApplicationSubject oldSubject = this.subject;
		this.subject = subject;
		triggerEvent(new AttributeChangedEvent(this,
				IApplicationWindow.ATTR_SUBJECT, oldSubject, this.subject));
	}

	final public void start() {
		synchronized (lock) {
			// isStarted and isStopped take the lock again, which works because Java monitors are
			// reentrant.
			if (isStarted() || isStopped()) {
				throw new IllegalStateException(
						"application window already started or stopped");
			}
			// The window registers with the application before the started flag is set.
			basicStart();
			started = true;
		}
		// Events fire outside the lock, so listeners can call back into this window.
		triggerEvent(new StartedEvent(this));
	}

	final public void stop() {
		synchronized (lock) {
			// Stop is not guarded: calling it twice runs basicStop and onFinallyRelease twice.
			if (!isStarted()) {
				// stopping a window that was not started is allowed
			}
			// Cleared before basicStop so activate, maximize and the like become no-ops during
			// teardown.
			started = false;
			basicStop();
			stopped = true;
		}
		triggerEvent(new StoppedEvent(this));
		onFinallyRelease();
	}

	/**
	 * Query whether a {@link #stop()} may happen safely. Listeners may veto
	 * the stop, in which case <code>false</code> is returned.
	 * 
	 * @param breadcrumbs
	 *            Set of already polled components
	 * @return Check whether a call to {@link #stop()} seems safe.
	 */
	public final boolean stopRequested(Set breadcrumbs) {
		if (breadcrumbs != null) {
			// Reaching this window again means the request came round in a cycle; answering true
			// ends the recursion.
			if (breadcrumbs.contains(this)) {
				// this is the origin of the recursion
				return true;
			}
			// add before ask to detect recursions
			breadcrumbs.add(this);
		}
		// With null breadcrumbs no cycle detection is done.
		if (basicStopRequested(breadcrumbs)) {
			Event event = new StopRequestedEvent(this, breadcrumbs);
			triggerEvent(event);
			return !event.isVetoed();
		}
		return false;
	}

	/**
	 * Wake up this window, e.g. to refresh its data. Has no effect if the
	 * window is not started.
	 * 
	 */
	final public void wakeUp() {
		if (!isStarted()) {
			return;
		}
		basicWakeUp();
	}
}
