/*
 * Wraps a credential and keeps attributes, notices and listeners local, while the superclass
 * handles everything else. Events raised by the wrapped credential are fired again through this
 * object's own dispatcher, so listeners registered here see both those events and the notice
 * changes made here. Attributes never reach the wrapped credential. Notices are merged, with the
 * wrapped credential's list first. Call dispose when done to detach from the wrapped credential.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * a firewall credential keeps its own attributes, notices and listeners and
 * delegates the remaining behavior to another credential
 */
public class FirewallCredential extends DelegatingCredential {

	private final EventDispatcher eventDispatcher;

	private final List<INotice> notices;

	private final AttributeMap attributes;

	/**
	 * Kept in a field because dispose must pass the very same instance to
	 * removeNotificationListener; a second method reference would be a different object.
	 */
	private final INotificationListener<Event> listener;

	public FirewallCredential(IDevice device, ICredential credential) {
		super(device, credential);
		eventDispatcher = new EventDispatcher(this);
		notices = new CopyOnWriteArrayList<>();
		attributes = new AttributeMap();
		listener = eventDispatcher::triggerEvent;
		// Registered only after the dispatcher exists, because events from the credential can
		// arrive as soon as this call returns.
		credential.addNotificationListener(EventType.ALWAYS, listener);
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		eventDispatcher.triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> eventType,
			INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(eventType, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		// Local notices are cleared without firing an event; the superclass call then handles the
		// rest.
		super.clearNotices();
	}

	/**
	 * Releases all acquired resources.
	 */
	public void dispose() {
		// Detaching first stops forwarded events from arriving while the local state is being
		// cleared.
		getDelegate().removeNotificationListener(EventType.ALWAYS, listener);
		attributes.clear();
		notices.clear();
		eventDispatcher.clear();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public List<INotice> getNotices() {
		ArrayList<INotice> res = new ArrayList<>();
		// The result is a fresh unmodifiable snapshot. For example, two superclass notices plus
		// one local notice give a list of three, with the superclass ones first.
		res.addAll(super.getNotices());
		res.addAll(notices);
		return Collections.unmodifiableList(res);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// Local notices are tried first, and the superclass is asked only when none matches, so
		// the change event fires only for local removals.
		if (notices.remove(notice)) {
			eventDispatcher.triggerEvent(new AttributeChangedEvent(this, "notices", notice, null));
			return true;
		}
		return super.removeNotice(notice);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> eventType,
			INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(eventType, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
