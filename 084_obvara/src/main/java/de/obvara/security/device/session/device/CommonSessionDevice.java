/*
 * Wraps credentials and principals of a device in session wrappers, and keeps this device's own
 * application factories. Each wrapper is cached on its delegate under a key held by this device
 * instance, so repeated requests for the same delegate return the same wrapper. Every new wrapper
 * is also recorded so that dispose can release all of them. Factories are registered during
 * initBasic through the initSecurityApplication hook, and lookups use those factories before the
 * provider's.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.session.ISessionProvider;
import de.obvara.tools.session.SessionProvider;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class CommonSessionDevice<P extends CommonDeviceProvider<?>>
		extends CommonDevice<P> implements IDisposable {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Attribute key under which a delegate carries its wrapper; it is created once per device
	 * instance, and detachFrom removes it again.
	 */
	private final Object ATTR_WRAPPER = new Attribute("wrapperSession");

	private ISessionProvider sessionProvider;

	private volatile boolean disposed = false;

	/**
	 * Wrappers made by createCredential and createPrincipal, kept until dispose releases them.
	 */
	private final Set<IDisposable> created = new HashSet<IDisposable>();

	/**
	 * The session factories of this device by application type; each device has its own, so the
	 * applications kept in a session are those of this device.
	 */
	private final Map<Class<?>, IFactory> factories = new HashMap<Class<?>, IFactory>();

	protected CommonSessionDevice(P deviceProvider, String id) {
		super(deviceProvider, id);
	}

	protected ISecurityApplication basicLookupApplication(
			Class<ISecurityApplication> type, IArgs args)
			throws ObjectCreationException {
		// Only a session factory can look up an application already in the session, so any other
		// kind of factory, or no factory at all, gives null.
		IFactory factory = getFactories().get(type);
		if (factory instanceof CommonSessionSecurityApplicationFactory) {
			return ((CommonSessionSecurityApplicationFactory) factory)
					.lookupInstance(args);
		}
		return null;
	}

	public ICredential createCredential(ICredential delegate) {
		if (delegate == null) {
			return null;
		}
		// A second call with the same delegate finds the wrapper stored on it and returns that
		// wrapper, so one delegate maps to one wrapper until detachFrom clears the key.
		SessionCredential credential = (SessionCredential) delegate
				.getAttribute(ATTR_WRAPPER);
		if (credential == null) {
			credential = new SessionCredential(this, delegate);
			created.add(credential);
			delegate.setAttribute(ATTR_WRAPPER, credential);
		}
		return credential;
	}

	public IPrincipal createPrincipal(IPrincipal delegate) {
		if (delegate == null) {
			return null;
		}
		SessionX509Principal principal = (SessionX509Principal) delegate
				.getAttribute(ATTR_WRAPPER);
		if (principal == null) {
			// A delegate with no cached wrapper must be an IX509Principal, or the call throws
			// IllegalArgumentException.
			if (delegate instanceof IX509Principal) {
				principal = new SessionX509Principal(this,
						(IX509Principal) delegate);
				created.add(principal);
				delegate.setAttribute(ATTR_WRAPPER, principal);
			} else {
				throw new IllegalArgumentException("X509Principal required");
			}
		}
		return principal;
	}

	/**
	 * Completely remove any references to this device from <code>support</code>.
	 * After this call <code>support</code> does not contain anything that
	 * references to <code>this</code>.
	 */
	public void detachFrom(IAttributeSupport support) {
		// The wrappers call this from their own dispose, so the next createCredential or
		// createPrincipal for that delegate builds a fresh wrapper.
		support.removeAttribute(ATTR_WRAPPER);
	}

	@Override
	public void dispose() {
		// Each wrapper detaches itself from its delegate while it is disposed, and the set is
		// emptied only after the loop has finished.
		for (IDisposable disposable : created) {
			disposable.dispose();
		}
		created.clear();
		disposed = true;
	}

	protected Map<Class<?>, IFactory> getFactories() {
		return factories;
	}

	/**
	 * This device's own factory for the type, else the one the provider declares.
	 */
	@Override
	protected IFactory<? extends ISecurityApplication> getFactory(
			Class<ISecurityApplication> clazz) {
		IFactory factory = factories.get(clazz);
		if (factory != null) {
			return factory;
		}
		return super.getFactory(clazz);
	}

	public ISessionProvider getSessionProvider() {
		// With no provider set, the global SessionProvider is asked again on every call.
		if (sessionProvider == null) {
			return SessionProvider.get();
		}
		return sessionProvider;
	}

	/**
	 * Lets each application type the provider declares get its session factory on this device.
	 */
	@Override
	protected void initBasic() throws Exception {
		// The base initialisation runs first, then each declared descriptor reaches the hook in
		// the order the provider returns them.
		super.initBasic();
		for (IApplicationDescriptor descriptor : getDeviceProvider().getApplicationDescriptors()) {
			initSecurityApplication(descriptor);
		}
	}

	/**
	 * Hook to register the session factory for the application type of <code>descriptor</code>.
	 */
	protected void initSecurityApplication(IApplicationDescriptor descriptor) {
	}

	public boolean isDisposed() {
		return disposed;
	}

	public ISecurityApplication lookupApplication(String factoryClassName,
			IArgs args) throws ObjectCreationException {
		// The name is loaded with this device's class loader as an ISecurityApplication type and
		// used as the key into factories. An unregistered type, or a session that holds no
		// applications, yields null, and nothing is created.
		Class<ISecurityApplication> factoryType = ClassTools.createClass(
				factoryClassName, ISecurityApplication.class, getClass()
						.getClassLoader());
		return basicLookupApplication(factoryType, args);
	}

	protected void registerFactory(Class<?> type, IFactory factory) {
		factories.put(type, factory);
	}

	public void setSessionProvider(ISessionProvider sessionProvider) {
		this.sessionProvider = sessionProvider;
	}

}
