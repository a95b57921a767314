/*
 * Wraps another credential and forwards to it every ICredential call except getDevice, which
 * reports the device given at construction. Notices, attributes, retries, state flags and listener
 * registrations therefore live on the delegate. Changes made through the wrapper show on the
 * wrapped credential, and changes to the wrapped credential show through the wrapper.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IPolymorphic;
import de.obvara.tools.reflect.IWrapper;

import java.util.List;

/**
 * A simple delegating {@link ICredential} implementation. This class can be
 * used to extend an {@link ICredential} based on delegation. The
 * {@link IDevice} can be an entirely different one from the actual delegate
 * (this can be used if an implementation decorates better existing device
 * functionality into another device).
 */
public class DelegatingCredential implements ICredential,
		IWrapper<ICredential>, IPolymorphic {

	private final ICredential delegate;

	/**
	 * Reported by getDevice in place of the delegate's device, and it may be an entirely different
	 * device.
	 */
	private final IDevice device;

	public DelegatingCredential(IDevice device, ICredential delegate) {
		super();
		this.device = device;
		this.delegate = delegate;
	}

	@Override
	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> notificationListener) {
		// Listeners are registered on the delegate, so they hear whatever the delegate dispatches;
		// the wrapper has no dispatcher of its own.
		delegate.addNotificationListener(type, notificationListener);
	}

	@Override
	public void clearNotices() {
		delegate.clearNotices();
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	/**
	 * Returns the same object as getWrapped.
	 */
	public ICredential getDelegate() {
		return delegate;
	}

	@Override
	public IDevice<?> getDevice() {
		return device;
	}

	@Override
	public String getLabel() {
		return delegate.getLabel();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	@Override
	public ICredential getResettingCredential() {
		// The result is not wrapped, so it holds no reference to this wrapper's device.
		return delegate.getResettingCredential();
	}

	@Override
	public int getRetries() {
		return delegate.getRetries();
	}

	@Override
	public ICredential getWrapped() {
		return delegate;
	}

	@Override
	public boolean isActive() {
		return delegate.isActive();
	}

	@Override
	public boolean isChangeable() {
		return delegate.isChangeable();
	}

	@Override
	public boolean isInitializable() {
		return delegate.isInitializable();
	}

	@Override
	public boolean isResettable() {
		return delegate.isResettable();
	}

	@Override
	public boolean isVerifiable() {
		return delegate.isVerifiable();
	}

	@Override
	public Object removeAttribute(Object key) {
		return delegate.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		return delegate.removeNotice(notice);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> notificationListener) {
		delegate.removeNotificationListener(type, notificationListener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return delegate.setAttribute(key, value);
	}
}
