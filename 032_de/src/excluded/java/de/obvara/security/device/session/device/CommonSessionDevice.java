/*
 * Wraps credentials and principals given to a session-based device in session wrappers and caches
 * each wrapper as an attribute on the object it wraps, so repeated calls return the same wrapper.
 * Every wrapper it creates is also tracked so that dispose() can dispose all of them. Application
 * lookup turns a class name into a class, then asks the factory registered for that class for an
 * instance, but only if that factory is a CommonSessionSecurityApplicationFactory. Until a session
 * provider is set, the default from SessionProvider.get() is used.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.CommonDevice;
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

import java.util.HashSet;
import java.util.Set;

/**
 * Common base class of {@link ISessionProvider} based device. It provides
 * services to lookup {@link ISecurityApplication}s.
 */
public abstract class CommonSessionDevice<P extends IDeviceProvider<?>> extends
		CommonDevice<P> implements IDisposable {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * A separate Attribute object exists per device instance, and this one key is used to store,
	 * read and remove the cached wrapper.
	 */
	private final Object ATTR_WRAPPER = new Attribute("wrapperSession");

	/**
	 * Volatile, so isDisposed() called on another thread sees the flag once dispose() has set it.
	 */
	private volatile boolean disposed = false;

	private ISessionProvider sessionProvider;

	/**
	 * Holds the wrappers built by createCredential and createPrincipal until dispose(); detachFrom
	 * does not remove entries from it.
	 */
	private final Set<IDisposable> created = new HashSet<IDisposable>();

	protected CommonSessionDevice(P provider, String id) {
		super(provider, id);
	}

	protected ISecurityApplication basicLookupApplication(
			Class<ISecurityApplication> appClass, IArgs args)
			throws ObjectCreationException {
		// Yields null for any other factory type, and also when no factory is registered for
		// appClass, because instanceof is false for null.
		IFactory factory = (IFactory) getFactories().get(appClass);
		if (factory instanceof CommonSessionSecurityApplicationFactory) {
			return ((CommonSessionSecurityApplicationFactory) factory)
					.lookupInstance(args);
		}
		return null;
	}

	public ICredential createCredential(ICredential credential) {
		if (credential == null) {
			return null;
		}
		// A credential this device has already wrapped carries its wrapper under ATTR_WRAPPER, so
		// later calls return that same SessionCredential.
		SessionCredential wrapper = (SessionCredential) credential
				.getAttribute(ATTR_WRAPPER);
		if (wrapper == null) {
			wrapper = new SessionCredential(this, credential);
			// Recorded before it is attached to the credential, so dispose() reaches it even if
			// the attribute is later removed.
			created.add(wrapper);
			credential.setAttribute(ATTR_WRAPPER, wrapper);
		}
		return wrapper;
	}

	public IPrincipal createPrincipal(IPrincipal principal) {
		if (principal == null) {
			return null;
		}
		SessionX509Principal wrapper = (SessionX509Principal) principal
				.getAttribute(ATTR_WRAPPER);
		if (wrapper == null) {
			// The X509 check runs only when no wrapper is cached yet, and any other principal type
			// is rejected.
			if (! (principal instanceof IX509Principal)) {
				throw new IllegalArgumentException("X509Principal required");
			}
			wrapper = new SessionX509Principal(this, (IX509Principal)principal);
			created.add(wrapper);
			principal.setAttribute(ATTR_WRAPPER, wrapper);
		}
		return wrapper;
	}

	/**
	 * After the attribute is removed, the next createCredential or createPrincipal call for the
	 * same object builds a new wrapper.
	 */
	public void detachFrom(IAttributeSupport principal) {
		principal.removeAttribute(ATTR_WRAPPER);
	}

	@Override
	public void dispose() {
		disposed = true;
		// Disposes each tracked wrapper, then empties the set; attributes left on the wrapped
		// objects are not removed here.
		created.forEach(wrapper -> wrapper.dispose());
		created.clear();
	}

	public ISessionProvider getSessionProvider() {
		if (sessionProvider == null) {
			return SessionProvider.get();
		} else {
			return sessionProvider;
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	public ISecurityApplication lookupApplication(String appClassname,
			IArgs args) throws ObjectCreationException {
		// The name is resolved with this class's class loader as an ISecurityApplication type, and
		// the lookup then uses that class as the factory key.
		return basicLookupApplication(ClassTools.createClass(appClassname,
				ISecurityApplication.class, getClass().getClassLoader()), args);
	}

	public void setSessionProvider(ISessionProvider provider) {
		sessionProvider = provider;
	}
}
