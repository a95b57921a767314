/*
 * Wraps a device and forwards calls to it, while getDeviceProvider reports a provider chosen at
 * construction. listCredentials and listPrincipals pass the caller's filter to the delegate
 * through the basicList methods. They then drop results rejected by the hookAccept methods and map
 * the rest through the hookConvert methods. By default these hooks keep every element and return
 * it unchanged, and subclasses override them to hide or wrap credentials and principals.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IWrapper;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;
import java.util.List;

/**
 * A simple delegating {@link IDevice} implementation.
 * <p>
 * This class can be used to extend an {@link IDevice} based on delegation.
 * <p>
 * The device provider is just used as an additional information and should not
 * change anything.
 */
public class DelegatingDevice<PD extends IDeviceProvider<?>, PO extends IDeviceProvider<?>>
		implements IDevice<PO>, IWrapper<IDevice> {

	/**
	 * Typed against PD, the delegate's provider type, while this wrapper reports PO.
	 */
	private final IDevice<? extends PD> delegate;

	private final PO deviceProvider;

	public DelegatingDevice(IDevice<? extends PD> delegate) {
		// Uses the delegate's own provider as PO; the cast is unchecked, so a mismatch only shows
		// where the provider is used as PO.
		this((PO) (IDeviceProvider<?>) delegate.getDeviceProvider(), delegate);
	}

	public DelegatingDevice(PO deviceProvider, IDevice<? extends PD> delegate) {
		super();
		this.delegate = delegate;
		this.deviceProvider = deviceProvider;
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
	 * Override point for the credential source; the caller's filter is applied here, before
	 * hookAcceptCredential.
	 */
	protected Iterator<ICredential> basicListCredentials(ICredentialFilter filter) {
		return delegate.listCredentials(filter);
	}

	protected Iterator<IPrincipal> basicListPrincipals(IPrincipalFilter filter) {
		return delegate.listPrincipals(filter);
	}

	@Override
	public void clearNotices() {
		delegate.clearNotices();
	}

	@Override
	public ISecurityApplication createApplication(String applicationId, IArgs applicationArgs)
			throws ObjectCreationException {
		return delegate.createApplication(applicationId, applicationArgs);
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	public IDevice<? extends PD> getDelegate() {
		return delegate;
	}

	@Override
	public PO getDeviceProvider() {
		return deviceProvider;
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	@Override
	public EnumDeviceState getState() {
		return delegate.getState();
	}

	@Override
	@InvocableMethod
	public Object getValue(String name) throws FieldException {
		return delegate.getValue(name);
	}

	@Override
	public IDevice getWrapped() {
		return delegate;
	}

	/**
	 * The default keeps every credential; returning false hides it from listCredentials.
	 */
	protected boolean hookAcceptCredential(ICredential credential) {
		return true;
	}

	protected boolean hookAcceptPrincipal(IPrincipal principal) {
		return true;
	}

	/**
	 * The default returns the delegate's credential itself; an override can wrap it, for example
	 * in a DelegatingCredential bound to this device.
	 */
	protected ICredential hookConvertCredential(ICredential credential) {
		return credential;
	}

	protected IPrincipal hookConvertPrincipal(IPrincipal principal) {
		return principal;
	}

	@Override
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		// The filter iterator sits inside the conversion iterator, so each credential passes
		// hookAcceptCredential first, and rejected ones are never converted.
		Iterator<ICredential> devices = basicListCredentials(filter);
		return new ConversionIterator<ICredential, ICredential>(
				new FilterIterator<ICredential>(devices) {

					@Override
					protected boolean accept(ICredential values) {
						return hookAcceptCredential(values);
					}
				}) {
			@Override
			protected ICredential createTargetObject(ICredential dd) {
				return hookConvertCredential(dd);
			}
		};
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		// Same accept-then-convert chain as listCredentials, using the principal hooks.
		Iterator<IPrincipal> devices = basicListPrincipals(filter);
		return new ConversionIterator<IPrincipal, IPrincipal>(
				new FilterIterator<IPrincipal>(devices) {

					@Override
					protected boolean accept(IPrincipal values) {
						return hookAcceptPrincipal(values);
					}
				}) {
			@Override
			protected IPrincipal createTargetObject(IPrincipal dd) {
				return hookConvertPrincipal(dd);
			}
		};
	}

	@Override
	public void refresh() {
		// This wrapper caches nothing, so refreshing only affects the delegate.
		delegate.refresh();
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

	@Override
	public Object setValue(String name, Object value) throws FieldException {
		// Values are read and written on the delegate.
		return delegate.setValue(name, value);
	}
}
