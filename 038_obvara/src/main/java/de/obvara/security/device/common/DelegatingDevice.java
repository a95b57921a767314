/*
 * Wraps another device and forwards almost every call to it, so notices, attributes, listeners,
 * values, state, control commands and applications all belong to the wrapped device. Two things
 * differ: getDeviceProvider returns the provider given to the constructor, and the credential and
 * principal lists pass through overridable hooks. listCredentials and listPrincipals first ask the
 * wrapped device with the caller's filter, then wrap the result in a filtering iterator driven by
 * the accept hooks and, around that, a converting iterator driven by the convert hooks. The
 * defaults accept every object and return it unchanged, so a plain instance lists exactly what the
 * wrapped device lists.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.IApplication;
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
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseStateSupport;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IWrapper;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;
import java.util.List;

/**
 * Capsules an IDevice to allow for slight modifications concerning the list of principals or credentials.
 * 
 */
public class DelegatingDevice<PD extends IDeviceProvider<?>, PO extends IDeviceProvider<?>> implements IDevice, IWrapper<IDevice>,
		ILicenseStateSupport {

	private final IDevice delegate;

	private final PO deviceProvider;

	public DelegatingDevice(IDevice delegate) {
		// Uses the wrapped device's own provider, cast without a check to PO, so a wrong provider
		// type shows up only where the result is used as PO.
		this(delegate, (PO) delegate.getDeviceProvider());
	}

	/**
	 * The provider given here is what getDeviceProvider reports, and it can differ from the
	 * wrapped device's provider.
	 */
	public DelegatingDevice(IDevice delegate, PO deviceProvider) {
		super();
		this.delegate = delegate;
		this.deviceProvider = deviceProvider;
	}

	@Override
	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type, INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	/**
	 * Subclasses can override this to change where credentials come from; the hook stages in
	 * listCredentials still apply to its result.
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
	public Object control(String command, IArgs args) throws ApplicationException {
		return delegate.control(command, args);
	}

	@Override
	public IApplication createApplication(String id, IArgs args) throws ObjectCreationException {
		return delegate.createApplication(id, args);
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	/**
	 * Returns the same object as getWrapped.
	 */
	public IDevice getDelegate() {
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
	public EnumLicenseState getLicenseState() {
		// License state is asked of the wrapped device only when it supports it; otherwise the
		// wrapper counts as VALID.
		if (delegate instanceof ILicenseStateSupport) {
			return ((ILicenseStateSupport) delegate).getLicenseState();
		}
		return EnumLicenseState.VALID;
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
	 * Default is to accept everything.
	 */
	protected boolean hookAcceptCredential(ICredential object) {
		return true;
	}

	/**
	 * Default is to accept everything.
	 */
	protected boolean hookAcceptPrincipal(IPrincipal object) {
		return true;
	}

	/**
	 * Default is to return the source object.
	 */
	protected ICredential hookConvertCredential(ICredential sourceObject) {
		return sourceObject;
	}

	/**
	 * Default is to return the source object.
	 */
	protected IPrincipal hookConvertPrincipal(IPrincipal sourceObject) {
		return sourceObject;
	}

	@Override
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		Iterator<ICredential> it = basicListCredentials(filter);
		// The caller's filter has already been applied by the wrapped device, so this accept hook
		// can only narrow its result further.
		it = new FilterIterator<ICredential>(it) {

			@Override
			protected boolean accept(ICredential object) {
				return hookAcceptCredential(object);
			}
		};
		// Conversion wraps the filtering iterator, so only accepted credentials are converted, and
		// the accept hook always sees the original objects.
		it = new ConversionIterator<ICredential, ICredential>(it) {

			@Override
			protected ICredential createTargetObject(ICredential sourceObject) {
				return hookConvertCredential(sourceObject);
			}
		};
		return it;
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		Iterator<IPrincipal> it = basicListPrincipals(filter);
		// Principals pass through the same two stages as credentials: the accept hook first, then
		// conversion of what remains.
		it = new FilterIterator<IPrincipal>(it) {

			@Override
			protected boolean accept(IPrincipal object) {
				return hookAcceptPrincipal(object);
			}
		};
		it = new ConversionIterator<IPrincipal, IPrincipal>(it) {

			@Override
			protected IPrincipal createTargetObject(IPrincipal sourceObject) {
				return hookConvertPrincipal(sourceObject);
			}
		};
		return it;
	}

	@Override
	public void refresh() {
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
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type, INotificationListener<T> listener) {
		delegate.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return delegate.setAttribute(key, value);
	}

	@Override
	public Object setValue(String name, Object value) throws FieldException {
		return delegate.setValue(name, value);
	}

}
