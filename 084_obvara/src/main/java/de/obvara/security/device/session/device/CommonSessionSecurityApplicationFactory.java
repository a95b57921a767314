/*
 * Creates security applications and caches them per session, one instance per selector. The
 * current session comes from the device's session provider. A SessionSecurityApplications
 * container stored in that session under attrApps maps each getAppSelector value to its
 * application. The factory also serves as an application descriptor by forwarding to the
 * descriptor given through setDescriptor. setDevice must be called before any create or lookup,
 * because each of them starts from getDevice.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.IApplicationPolicy;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.session.app.SessionSecurityApplication;
import de.obvara.security.device.session.app.SessionSecurityApplications;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.session.ISession;

import java.util.Collections;
import java.util.List;

/**
 * An application is associated with some context. This context is usually
 * either the application selected by the user or the specific key the
 * application works on.
 */
public abstract class CommonSessionSecurityApplicationFactory<D extends CommonSessionDevice, T extends SessionSecurityApplication>
		implements IFactory<T>, IApplicationDescriptor<T> {

	/**
	 * The device this factory creates applications for; each session device has its own
	 * factories.
	 */
	private D device;

	/**
	 * The descriptor the device provider declared for the application type.
	 */
	private IApplicationDescriptor<T> descriptor;

	/**
	 * A new key for each factory instance, so each factory keeps its own container of applications
	 * in the session.
	 */
	private final Attribute attrApps = new Attribute(
			"sessionApplications");

	protected T basicCreateApp(IArgs args) throws ObjectCreationException {
		// With no current session nothing can be cached, so creation fails with an exception
		// instead of returning an application that is not stored.
		ISession session = getDevice().getSessionProvider().getSession();
		if (session == null) {
			throw new ObjectCreationException("no session");
		}
		// getMapped builds an empty container the first time this session is used.
		SessionSecurityApplications sessionApplications = (SessionSecurityApplications) session
				.getMapped(attrApps,
						container -> new SessionSecurityApplications());
		// Locking the container means that concurrent calls in one session create only one
		// application per selector. For example, two calls with selector "default" create the
		// application once and return the same instance.
		synchronized (sessionApplications) {
			Object selector = getAppSelector(args);
			T application = (T) sessionApplications.get(selector);
			if (application == null) {
				application = basicCreateInstance(args);
				sessionApplications.put(selector, application);
				// The instance returned is whatever the container holds for the selector after the
				// put.
				application = (T) sessionApplications.get(selector);
			}
			return application;
		}
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		return basicCreateApp(args);
	}

	abstract protected T basicCreateInstance(IArgs args)
			throws ObjectCreationException;

	/**
	 * For each app selector a singleton app is looked up within the session.
	 */
	protected Object getAppSelector(IArgs args) {
		return "default"; //$NON-NLS-1$
	}

	/**
	 * Unlike basicCreateApp, this never creates a container, so it gives null when there is no
	 * session or nothing has been created in it yet.
	 */
	protected SessionSecurityApplications getSessionSecurityApplications() {
		ISession session = getDevice().getSessionProvider().getSession();
		if (session == null) {
			return null;
		}
		return (SessionSecurityApplications) session.getAttribute(attrApps);
	}

	protected ISecurityApplication lookupInstance(IArgs args)
			throws ObjectCreationException {
		// A missing session is an error here, while a session with no container simply yields
		// null; lookup never creates anything.
		ISession session = getDevice().getSessionProvider().getSession();
		if (session == null) {
			throw new ObjectCreationException("no session");
		}
		SessionSecurityApplications sessionApps = (SessionSecurityApplications) session
				.getAttribute(attrApps);
		if (sessionApps == null) {
			return null;
		}
		return sessionApps.get(getAppSelector(args));
	}

	public IApplicationDescriptor<T> getDescriptor() {
		return descriptor;
	}

	public D getDevice() {
		return device;
	}

	@Override
	public IDeviceProvider<?> getDeviceProvider() {
		return descriptor == null ? null : descriptor.getDeviceProvider();
	}

	@Override
	public String getId() {
		// The id is the class name, so every factory of the same class reports the same id.
		return getClass().getName();
	}

	@Override
	public ILicenseAccount getLicenseAccount() {
		return descriptor == null ? null : descriptor.getLicenseAccount();
	}

	@Override
	public List<String> getOperations(IDevice device) throws ApplicationException {
		// With no descriptor set, the getters return null, or an empty list for the operations.
		return descriptor == null ? Collections.<String> emptyList() : descriptor.getOperations(device);
	}

	@Override
	public IApplicationPolicy<T> getPolicy() {
		return descriptor == null ? null : descriptor.getPolicy();
	}

	@Override
	public Class<T> getType() {
		return descriptor == null ? null : descriptor.getType();
	}

	public void setDescriptor(IApplicationDescriptor<T> descriptor) {
		this.descriptor = descriptor;
	}

	public void setDevice(D device) {
		this.device = device;
	}

}
