/*
 * Wraps a credential so that every ICredential call goes unchanged to the delegate, while
 * getDevice reports a device supplied at construction instead of asking the delegate. A credential
 * can thus be shown as belonging to an intermediate device layer, while its state, notices,
 * attributes and listeners all stay on the delegate.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IWrapper;

import java.util.List;

public class DelegatingCredential implements ICredential,
		IWrapper<ICredential> {

	private final ICredential delegate;

	/**
	 * Set by the caller and never read from the delegate, so it may differ from the delegate's own
	 * device.
	 */
	private final IDevice device;

	public DelegatingCredential(IDevice device, ICredential delegate) {
		super();
		this.device = device;
		this.delegate = delegate;
	}

	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type,
			INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	public void clearNotices() {
		delegate.clearNotices();
	}

	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	public ICredential getDelegate() {
		return delegate;
	}

	public IDevice getDevice() {
		return device;
	}

	public String getId() {
		return delegate.getId();
	}

	public String getLabel() {
		return delegate.getLabel();
	}

	public String getName() {
		return delegate.getName();
	}

	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	/**
	 * Returned exactly as the delegate gives it, without wrapping it in a DelegatingCredential.
	 */
	public ICredential getResettingCredential() {
		return delegate.getResettingCredential();
	}

	public int getRetries() {
		return delegate.getRetries();
	}

	/**
	 * Returns the same object as getDelegate.
	 */
	public ICredential getWrapped() {
		return delegate;
	}

	public boolean isActive() {
		return delegate.isActive();
	}

	public boolean isChangeable() {
		return delegate.isChangeable();
	}

	public boolean isInitializable() {
		return delegate.isInitializable();
	}

	public boolean isResettable() {
		return delegate.isResettable();
	}

	public boolean isVerifiable() {
		return delegate.isVerifiable();
	}

	public Object removeAttribute(Object key) {
		return delegate.removeAttribute(key);
	}

	public boolean removeNotice(INotice notice) {
		return delegate.removeNotice(notice);
	}

	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type,
			INotificationListener<T> listener) {
		delegate.removeNotificationListener(type, listener);
	}

	public Object setAttribute(Object key, Object value) {
		return delegate.setAttribute(key, value);
	}

}
