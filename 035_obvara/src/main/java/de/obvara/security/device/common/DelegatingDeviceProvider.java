/*
 * Base for a provider layered over another provider. Identity, notices, attributes, listeners and
 * application descriptors go straight to the delegate, while the device list passes through two
 * subclass hooks. listDevices takes the delegate's devices for the given filter, drops those that
 * hookAcceptDevice rejects and maps the rest through hookConvertDevice. A subclass can therefore
 * hide devices and wrap the remaining ones in its own device type.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.IApplicationDescriptor;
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

public abstract class DelegatingDeviceProvider<DD extends IDevice, DO extends IDevice> implements
		IDeviceProvider<DO>, IWrapper<IDeviceProvider> {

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
			INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	/**
	 * Subclasses can override this to change the raw source; the caller's filter is applied here,
	 * before either hook runs.
	 */
	protected Iterator<DD> basicListDevices(IDeviceFilter filter) {
		return delegate.listDevices(filter);
	}

	@Override
	public void clearNotices() {
		delegate.clearNotices();
	}

	/**
	 * Descriptors come straight from the delegate and are not narrowed by hookAcceptDevice.
	 */
	@Override
	public List<IApplicationDescriptor> getApplicationDescriptors() {
		return delegate.getApplicationDescriptors();
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	public IDeviceProvider<DD> getDelegate() {
		return delegate;
	}

	@InvocableMethod
	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	/**
	 * Returns the same object as getDelegate.
	 */
	@Override
	public IDeviceProvider getWrapped() {
		return delegate;
	}

	/**
	 * Template method for subclasses to filter underlying device objects.
	 * 
	 * @param sourceDevice
	 * @return Whether the target object should be visible or not.
	 */
	protected boolean hookAcceptDevice(DD sourceDevice) {
		return true;
	}

	/**
	 * Hook for subclasses that allows decorating the devices of the delegate.
	 * 
	 * @param sourceDevice
	 *            The original object as provided by the delegate.
	 * @return The decorated target object.
	 */
	protected DO hookConvertDevice(DD sourceDevice) {
		// The default is an unchecked cast, which type erasure leaves unchecked at this point. A
		// subclass whose DD devices are not DO instances must override this; otherwise the
		// ClassCastException appears only where a caller uses the device as DO.
		return (DO) sourceDevice;
	}

	@Override
	public Iterator<DO> listDevices(IDeviceFilter filter) {
		Iterator<DD> devices = basicListDevices(filter);
		// Acceptance sees the original delegate device, and conversion is applied only to what
		// this filtered iterator yields.
		Iterator<DD> filteredDevices = new FilterIterator<DD>(devices) {
			@Override
			protected boolean accept(DD device) {
				return hookAcceptDevice(device);
			}
		};
		return new ConversionIterator<DD, DO>(filteredDevices) {
			@Override
			protected DO createTargetObject(DD sourceObject) {
				return hookConvertDevice(sourceObject);
			}
		};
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
			INotificationListener<T> listener) {
		delegate.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return delegate.setAttribute(key, value);
	}

}
