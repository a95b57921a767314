package de.obvara.bridge.application;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.session.ISession;
import de.obvara.tools.session.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The session a bridglet runs in: it is attached to the running thread while the bridglet
 * executes, so session scoped objects (like the session device) are found through the
 * {@link SessionProvider}.
 */
public class BridgeSession implements ISession {

	private final Map<Object, Object> attributes = new HashMap<>();

	private final boolean explicitSession;

	private final String id;

	/**
	 * @param explicitSession
	 *            true if the session was opened on purpose and outlives a single bridglet
	 */
	public BridgeSession(boolean explicitSession) {
		super();
		// A random id per session, also for non-explicit ones.
		this.id = UUID.randomUUID().toString();
		this.explicitSession = explicitSession;
	}

	/**
	 * Make this the session of the current thread.
	 */
	public void attach() {
		SessionProvider.attach(this);
	}

	/**
	 * Drop all objects held in this session; the disposable ones are disposed.
	 */
	public void clear() {
		List<Object> values;
		// Copy and clear under the lock, dispose outside it, so dispose calls do not block
		// attribute access from other threads.
		synchronized (this) {
			values = new ArrayList<>(attributes.values());
			attributes.clear();
		}
		for (Object value : values) {
			// An object stored under two keys is disposed twice.
			if (value instanceof IDisposable) {
				((IDisposable) value).dispose();
			}
		}
	}

	/**
	 * Release this session from the current thread.
	 */
	public void detach() {
		// Detaches only if this is the thread's current session, so detaching a stale session
		// leaves another one attached.
		if (SessionProvider.get().getSession() == this) {
			SessionProvider.detach();
		}
	}

	@Override
	public void dispose() {
		// Only empties the session; detaching from the thread is separate.
		clear();
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public String getId() {
		return id;
	}

	public boolean isExplicitSession() {
		return explicitSession;
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	@Override
	public String toString() {
		return "BridgeSession[" + id + (explicitSession ? ", explicit]" : "]");
	}
}
