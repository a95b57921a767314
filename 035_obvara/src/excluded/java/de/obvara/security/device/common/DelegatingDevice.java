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
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IWrapper;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;
import java.util.List;

/**
 * Decorator to be used to introduce a new intermediate device layer.
 * 
 * @param <PD>
 *            The supertype of the delegated device provider
 * @param <PO>
 *            The supertype of the intermediate device provider
 */
public class DelegatingDevice<PD extends IDeviceProvider<?>, PO extends IDeviceProvider<?>>
		implements IDevice, IWrapper<IDevice> {

	private final IDevice delegate;

	private final PO deviceProvider;

	public DelegatingDevice(IDevice delegate) {
		// Without an explicit provider, the delegate's own provider is reused; the cast to PO is
		// unchecked.
		this(delegate, (PO) delegate.getDeviceProvider());
	}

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
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	/**
	 * Override to change the source listing; filtering and conversion in listCredentials are
	 * applied on top of it.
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
	public IApplication createApplication(String id, IArgs args)
			throws ObjectCreationException {
		return delegate.createApplication(id, args);
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	public IDevice getDelegate() {
		return delegate;
	}

	/**
	 * May differ from the delegate's provider, placing this device under an intermediate provider.
	 */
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

	@InvocableMethod
	@Override
	public Object getValue(String name) throws FieldException {
		return delegate.getValue(name);
	}

	@Override
	public IDevice getWrapped() {
		return delegate;
	}

	/**
	 * Template method for subclasses to filter underlying credentials object.
	 * 
	 * @param object
	 *            The delegate credential to filter
	 * @return Whether the credential should be visible or not.
	 */
	protected boolean hookAcceptCredential(ICredential object) {
		return true;
	}

	/**
	 * Template method for subclasses to filter underlying principal objects.
	 * 
	 * @param object
	 *            The delegate principal to filter
	 * @return Whether the principal should be visible or not.
	 */
	protected boolean hookAcceptPrincipal(IPrincipal object) {
		return true;
	}

	/**
	 * Hook for subclasses that allows decorating a credential.
	 * 
	 * @param sourceObject
	 *            The original credential as provided by the delegate.
	 * @return The decorated credential.
	 */
	protected ICredential hookConvertCredential(ICredential sourceObject) {
		return sourceObject;
	}

	/**
	 * Hook for subclasses that allows decorating a principal.
	 * 
	 * @param sourceObject
	 *            The original principal as provided by the delegate.
	 * @return The decorated principal.
	 */
	protected IPrincipal hookConvertPrincipal(IPrincipal sourceObject) {
		return sourceObject;
	}

	@Override
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		// The delegate filter runs first, then hookAcceptCredential, then hookConvertCredential on
		// each accepted item, so hooks only see items that pass both checks.
		Iterator<ICredential> it = basicListCredentials(filter);
		final Iterator<ICredential> itFiltered = new FilterIterator<ICredential>(it) {
			@Override
			protected boolean accept(ICredential object) {
				return hookAcceptCredential(object);
			}
		};
		// Conversion is lazy, applied as the caller iterates.
		return new ConversionIterator<ICredential, ICredential>(itFiltered) {
			@Override
			protected ICredential createTargetObject(ICredential sourceObject) {
				return hookConvertCredential(sourceObject);
			}
		};
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		// Same order as for credentials: delegate filter, accept hook, then convert hook.
		Iterator<IPrincipal> it = basicListPrincipals(filter);
		final Iterator<IPrincipal> itFiltered = new FilterIterator<IPrincipal>(it) {
			@Override
			protected boolean accept(IPrincipal object) {
				return hookAcceptPrincipal(object);
			}
		};
		return new ConversionIterator<IPrincipal, IPrincipal>(itFiltered) {
			@Override
			protected IPrincipal createTargetObject(IPrincipal sourceObject) {
				return hookConvertPrincipal(sourceObject);
			}
		};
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
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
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
