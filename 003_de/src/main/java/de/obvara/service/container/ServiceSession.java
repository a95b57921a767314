/*
 * Keeps the state of one client session: attributes, listeners, an activity count and an
 * expiration strategy. isExpired treats a disposed session as expired and an active one as live,
 * and otherwise asks the expiration predicate, which touch refreshes. dispose runs once,
 * unregisters the session from its registry and disposes session-scoped attributes before clearing
 * them. A single lock guards the disposed flag and the activity counter.
 */
package de.obvara.service.container;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.session.ISession;
import de.obvara.tools.session.ISessionScoped;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

/**
 * An implementation of a session scoped context for {@link ServiceContainer} dependent things.
 *
 */
public class ServiceSession implements ISession, IServiceContainerSession {

	static final private ILogger Log = PACKAGE.Log;

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final String id;

	private final String label;

	private final long startTime;

	private ExpirationPredicate expiration;

	private final Object lock = new Object();

	private boolean disposed = false;

	/**
	 * A nesting counter rather than a flag, so each setActive(true) must be matched by one
	 * setActive(false) before the session can expire.
	 */
	private int active = 0;

	private final IServiceContainerSessionRegistry registry;

	protected ServiceSession(IServiceContainerSessionRegistry registry, String id) {
		super();
		this.registry = registry;
		this.id = id;
		this.label = "session " + id;
		this.startTime = System.currentTimeMillis();
		// Every session starts with the default expiration, which a subclass can change by
		// overriding getDefaultExpiration or a caller by calling setExpiration.
		setExpiration(getDefaultExpiration());
	}

	public void addNotificationListener(final EventType eventType, final INotificationListener listener) {
		if (isDisposed()) {
			throw new IllegalStateException("session disposed");
		}
		this.dispatcher.addNotificationListener(eventType, listener);
	}

	public final void dispose() {
		synchronized (this.lock) {
			// The flag is tested and set under the lock, so when dispose races only the first
			// caller proceeds. The remaining cleanup runs outside the lock.
			if (this.disposed) {
				return;
			}
			this.disposed = true;
		}
		if (this.registry != null) {
			this.registry.unregisterSession(this);
		}
		Log.info("{} dispose", getLabel());
		for (final Object name : this.attributes.getKeys()) {
			final Object attribute = this.attributes.get(name);
			// Only attributes implementing ISessionScoped get dispose called. All entries are then
			// removed by clear.
			if (attribute instanceof ISessionScoped) {
				Log.debug("{} disposing " + StringTools.safeString(attribute), getLabel());
				((ISessionScoped) attribute).dispose();
			}
		}
		this.attributes.clear();
	}

	public Object getAttribute(final Object name) {
		return this.attributes.getAttribute(name);
	}

	/**
	 * Return the default expiration
	 * 
	 * @return
	 */
	protected ExpirationPredicate getDefaultExpiration() {
		// The timeout is 5 × 60 × 1000 = 300000 milliseconds, which is five minutes of inactivity.
		return new ExpireTimeout(5 * 60 * 1000);
	}

	/**
	 * The description of the expiration strategy used in the current session.
	 * 
	 * @return
	 */
	public ExpirationPredicate getExpiration() {
		return this.expiration;
	}

	public String getId() {
		return this.id;
	}

	protected String getLabel() {
		return this.label;
	}

	public ISession getSession() {
		return this;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getTotalUpTime() {
		return System.currentTimeMillis() - getStartTime();
	}

	public boolean isActive() {
		synchronized (this.lock) {
			return this.active > 0;
		}
	}

	public boolean isDisposed() {
		synchronized (this.lock) {
			return this.disposed;
		}
	}

	public boolean isExpired() {
		// Disposal is checked first, so a disposed session is expired even while it is still
		// marked active.
		if (isDisposed()) {
			return true;
		}
		// an active session is never to be considered expired
		if (isActive()) {
			return false;
		}

		if (getExpiration().isExpired()) {
			return true;
		}
		return false;
	}

	public Object removeAttribute(final Object key) {
		// After disposal, reads and writes of attributes return null and leave the map unchanged.
		if (isDisposed()) {
			return null;
		}
		return this.attributes.removeAttribute(key);
	}

	public void removeNotificationListener(final EventType eventType, final INotificationListener listener) {
		this.dispatcher.removeNotificationListener(eventType, listener);
	}

	public void setActive(final boolean active) {
		synchronized (this.lock) {
			// There is no lower bound, so an unmatched setActive(false) drives the count below
			// zero. The session then stays inactive until enough true calls bring it back above
			// zero.
			this.active = active ? this.active + 1 : this.active - 1;
		}
	}

	public Object setAttribute(final Object key, final Object value) {
		if (isDisposed()) {
			return null;
		}
		return this.attributes.setAttribute(key, value);
	}

	/**
	 * Set the expiration strategy. This provides the chance to change the existing expiration strategy.
	 * 
	 * @param expiration
	 */
	public void setExpiration(final ExpirationPredicate expiration) {
		assert expiration != null;
		this.expiration = expiration;
	}

	@Override
	public String toString() {
		return getId();
	}

	public void touch() {
		getExpiration().touch();
	}

	protected void triggerChanged(final Object key, final Object oldValue, final Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, newValue));
	}

	protected void triggerEvent(final Event event) {
		// A listener's RuntimeException is logged at severe level and not rethrown, so firing an
		// event never aborts the caller.
		try {
			this.dispatcher.triggerEvent(event);
		} catch (final RuntimeException e) {
			Log.severe("{} unexpected exception in triggerEvent", e);
		}
	}

}
