/*
 * Wraps a device provider and forwards notices, attributes, listeners, id and application
 * descriptors to it. listDevices gets devices from the delegate with the caller's filter. It skips
 * those rejected by hookAcceptDevice and maps the rest from DD to DO through hookConvertDevice.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IWrapper;
import de.obvara.tools.reflect.InvocableMethod;

import java.util.Iterator;
import java.util.List;

/**
 * A simple delegating {@link IDeviceProvider} implementation.
 * <p>
 * This class can be used to extend an {@link IDeviceProvider} based on
 * delegation.
 */
public abstract class DelegatingDeviceProvider<DD extends IDevice<?>, DO extends IDevice<?>>
		implements IDeviceProvider<DO>, IWrapper<IDeviceProvider> {

	/**
	 * Provider whose devices have type DD, which this wrapper exposes as DO.
	 */
	private final IDeviceProvider<DD> delegate;

	public DelegatingDeviceProvider(IDeviceProvider<DD> delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> notificationListener) {
		delegate.addNotificationListener(type, notificationListener);
	}

	/**
	 * Override point for the device source; the caller's filter is applied here, before
	 * hookAcceptDevice.
	 */
	protected Iterator<DD> basicListDevices(IDeviceFilter filter) {
		return delegate.listDevices(filter);
	}

	@Override
	public void clearNotices() {
		delegate.clearNotices();
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	public IDeviceProvider<DD> getDelegate() {
		return delegate;
	}

	@Override
	@InvocableMethod
	public String getId() {
		return delegate.getId();
	}

	@Override
	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	@Override
	public IDeviceProvider getWrapped() {
		return delegate;
	}

	/**
	 * The default keeps every device the delegate returns.
	 */
	protected boolean hookAcceptDevice(DD device) {
		return true;
	}

	/**
	 * The default only casts, and the cast is unchecked. A DD that is not a DO therefore fails
	 * later, where the caller uses it as DO. Subclasses with unrelated DD and DO must override
	 * this and wrap each device, for example in a DelegatingDevice.
	 */
	@SuppressWarnings("unchecked")
	protected DO hookConvertDevice(DD device) {
		return (DO) device;
	}

	@Override
	public Iterator<DO> listDevices(IDeviceFilter filter) {
		Iterator<DD> devices = basicListDevices(filter);
		// The filter iterator sits inside the conversion iterator, so hookConvertDevice only sees
		// devices accepted by hookAcceptDevice.
		return new ConversionIterator<DD, DO>(new FilterIterator<DD>(devices) {

			@Override
			protected boolean accept(DD values) {
				return hookAcceptDevice(values);
			}
		}) {
			@Override
			protected DO createTargetObject(DD dd) {
				return hookConvertDevice(dd);
			}
		};
	}

	@Override
	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		// Descriptors come from the delegate unchanged, whether or not its devices are converted.
		return delegate.listSecurityApplicationDescriptors();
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
