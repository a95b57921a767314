/*
 * Keeps one active certificate store environment that static callers reach through get();
 * constructing any instance makes it the active one. Under one lock it lazily builds a certificate
 * provider and a custom library root. Querying that provider, creating the library or fetching the
 * virtual keystore first triggers a one-time import of the default certificates, found through the
 * class loader under "keystores". install registers a trust manager provider, a default
 * certificate store and a JMX MBean; uninstall withdraws only the MBean. Event listeners and
 * events go through a dispatcher bound to this instance.
 */
package com.rentatix.security.certstore;

import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;
import com.rentatix.security.ssl.StageTrustManagerProvider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.trustrepository.LazyCertificateProvider;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.jmx.MBeanSupport;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.ssl.ITrustManagerProvider;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.JMException;
import javax.management.NotificationBroadcasterSupport;

/**
 * The environment of the certificate store.
 */
public class CertificateStoreEnvironment implements INotificationSupport {

	/**
	 * The active instance.
	 */
	private static CertificateStoreEnvironment ACTIVE;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The root folder name identifier.
	 */
	private static final String ROOT_FOLDER_NAME = "Certificate Library Root";

	/**
	 * Set to true before the initializer runs and also when no initializer factory exists. It is
	 * reset to false only when the initializer fails, so the next call tries the import again.
	 */
	private boolean defaultCertificatesImported = false;

	/**
	 * The custom defined library of the user.
	 */
	private IMutableCertificateContainerNode customLibrary;

	/**
	 * Null until createCertificateProvider runs; it is then set once and never replaced.
	 */
	private ICertificateProvider certificateProvider;

	/**
	 * Makes provider creation happen once, so the lazy flag of the first call decides for good
	 * whether the provider is wrapped in a LazyCertificateProvider.
	 */
	private boolean certificateProviderCreated = false;

	/**
	 * Serializes provider creation, custom library creation, the default import and save. It is
	 * reentrant, so the import can run while provider creation holds it.
	 */
	private final Lock LOCK = new ReentrantLock();

	private final EventDispatcher dispatcher;

	/**
	 * Static method to provide access to the active instance of the
	 * environment.
	 * 
	 * @return The active environment.
	 */
	public static CertificateStoreEnvironment get() {
		// The constructor stores itself in ACTIVE, so the new instance does not need to be kept
		// here.
		if (ACTIVE == null) {
			new CertificateStoreEnvironment();
		}
		return ACTIVE;
	}

	/**
	 * Create a (and set the) instance of an environment.
	 */
	public CertificateStoreEnvironment() {
		super();

		// Every new instance replaces the previous active one, including one created through
		// get().
		ACTIVE = this;
		dispatcher = new EventDispatcher(this);
	}

	@Override
	public void addNotificationListener(EventType eventType, INotificationListener l) {
		dispatcher.addNotificationListener(eventType, l);
	}

	protected void createCertificateProvider() {
		createCertificateProvider(false);
	}

	protected void createCertificateProvider(boolean lazy) {
		LOCK.lock();
		try {
			if (certificateProviderCreated) {
				return;
			}
			certificateProviderCreated = true;

			// ensure import of internal keystore
			final ICertificateProvider basicCertificateProvider = VirtualKeyStoreEnvironment.get().createCertificateProvider();
			// Wraps the keystore provider so that every contains check and lookup first triggers
			// the default import. The import therefore runs when the provider is queried, not when
			// it is built.
			ICertificateProvider provider = new ICertificateProvider() {

				@Override
				public boolean containsCertificate(IX509Certificate certificate) {
					importDefaultCertificates();
					return basicCertificateProvider.containsCertificate(certificate);
				}

				@Override
				public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
					importDefaultCertificates();
					return basicCertificateProvider.lookupCertificates(filter);
				}
			};

			// With lazy set, queries go through a LazyCertificateProvider that is initialized with
			// the validation environment's executor service.
			if (lazy) {
				LazyCertificateProvider le = new LazyCertificateProvider(provider, false);
				le.initializeWith(ValidationEnvironment.get().getExecutorService());
				provider = le;
			}

			certificateProvider = provider;
		} finally {
			LOCK.unlock();
		}
	}

	protected IMutableCertificateContainerNode createCustomLibraryRootNode() {
		// Looks up the factory tagged customroot=true. Returns null when no factory is registered,
		// or when creation fails, in which case the failure is logged.
		List tags = new ArrayList();
		tags.add(new Tag("customroot", "true"));
		IFactory factory = FactoryTools.lookupFactoryFor(IMutableCertificateContainerNode.class, tags);
		if (factory == null) {
			return null;
		}
		try {
			return (IMutableCertificateContainerNode) factory.createInstance(Args.create());
		} catch (ObjectCreationException e1) {
			Log.warn(e1.getMessage(), e1);
		}
		return null;
	}

	/**
	 * The certificate library that may be manipulated in different ways.
	 * 
	 * @return The wrapper that aggregates the root node for all library
	 *         entries.
	 */
	public IMutableCertificateContainerNode getCertificateLibrary() {
		// Returns a new wrapper on every call, so two calls never give the same object.
		return new CertificateLibraryNode();
	}

	ICertificateProvider getCertificateProvider() {
		// Requests the non-lazy variant. If a lazy provider was built earlier, that one is
		// returned instead.
		createCertificateProvider();

		return certificateProvider;
	}

	protected IMutableCertificateContainerNode getCustomLibrary() {
		boolean newLibrary = false;
		LOCK.lock();
		try {
			// If createCustomLibraryRootNode returns null, the field stays null, and the next call
			// tries to create the library again.
			if (customLibrary == null) {
				customLibrary = createCustomLibraryRootNode();
				newLibrary = true;
			}
		} finally {
			LOCK.unlock();
		}
		// The import runs only when this call created the library, and only after the lock has
		// been released.
		if (newLibrary) {
			importDefaultCertificates();
		}

		return customLibrary;
	}

	/**
	 * The virtual keystore of this environment. The default certificates are
	 * imported before it is returned.
	 * 
	 * @return A reference to the keystore that currently represents the best
	 *         matching keystore for any storage or retrieve actions.
	 */
	public IVirtualKeyStore getVirtualKeystore() {
		IVirtualKeyStore vks = VirtualKeyStoreEnvironment.get().getVirtualKeyStore();

		importDefaultCertificates();

		return vks;
	}

	protected void importDefaultCertificates() {
		LOCK.lock();
		try {
			if (defaultCertificatesImported) {
				return;
			}
			defaultCertificatesImported = true;
			// The initializer receives, under the key "locator", a locator on this class's class
			// loader rooted at "keystores".
			ClassLoaderResourceLocator initializationLocator = new ClassLoaderResourceLocator(getClass().getClassLoader(), "keystores");
			Args args = Args.create();
			args.put("locator", initializationLocator); //$NON-NLS-1$
			IFactory f = FactoryTools.lookupFactoryFor(ICertificateStoreInitializer.class);
			// Without a registered initializer factory nothing is imported, and the flag stays
			// true.
			if (f != null) {
				try {
					FunctorTools.perform(f, args);
				} catch (FunctorException e) {
					// do not report here
					defaultCertificatesImported = false;
					Log.log(Level.WARN, "Error initializing certificate store.", e); //$NON-NLS-1$
				}
			}
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * Inject the base environment
	 */
	protected void install() {
		// Registration order: trust manager provider, then the default certificate store, then the
		// MBean. A JMX failure is only logged, and the first two registrations stay in place.
		ServiceLocator.get().put(ITrustManagerProvider.class, new StageTrustManagerProvider());
		// inject the base certificate store
		CertificateStore.set(new DefaultCertificateStore());
		try {
			mbeanSupport.mbeanPublish();
		} catch (JMException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	public boolean isPreloadCertificates() {
		// Returns false when no validation environment exists.
		if (ValidationEnvironment.get() == null) {
			return false;
		} else {
			return ValidationEnvironment.get().isPreloadCertificates();
		}
	}

	public void notify(String notificationType, String message) {
		// The notification goes out through the JMX MBean, not through the event dispatcher that
		// triggerEvent uses.
		mbeanSupport.mbeanSendNotification(notificationType, message);
	}

	/**
	 * Does nothing.
	 * 
	 * @param f
	 */
	public void performTransaction(IFunctor<Object> f) {
	}

	@Override
	public void removeNotificationListener(EventType eventType, INotificationListener l) {
		dispatcher.removeNotificationListener(eventType, l);
	}

	public void save() {
		// Holding the lock keeps a save from overlapping a provider build, a library creation or a
		// default import.
		LOCK.lock();
		try {
			VirtualKeyStoreEnvironment.get().save();
		} finally {
			LOCK.unlock();
		}
	}

	public void triggerChanged(Object feature, Object oldValue, Object newValue) {
		dispatcher.triggerChanged(feature, oldValue, newValue);
	}

	public void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Remove any base environment from active use.
	 */
	protected void uninstall() {
		try {
			// Only the MBean is withdrawn; the trust manager provider and certificate store set by
			// install stay registered.
			mbeanSupport.mbeanUnpublish();
		} catch (JMException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this field exists before install,
	 * uninstall or notify can use it. It publishes a CertificateStoreEnvironmentMBean under the
	 * returned domain, with the property type=env.
	 */
	private final MBeanSupport mbeanSupport = new MBeanSupport() {
		@Override
		protected NotificationBroadcasterSupport mbeanCreate() {
			return new CertificateStoreEnvironmentMBean();
		}

        @Override
        protected void mbeanDeclareProperties(Hashtable<String, String> properties) {
            properties.put("type", "env");
        }

		@Override
		protected String mbeanGetDomain() {
			return "de.obvara.certificatestore";
		}
	};

	public interface CertificateStoreEnvironmentMBeanMBean {
		// mbean interface for certificate store environment
	}

	/**
	 * A non-static inner class, so each MBean instance is tied to the environment that created it.
	 */
	public class CertificateStoreEnvironmentMBean extends NotificationBroadcasterSupport implements CertificateStoreEnvironmentMBeanMBean {
		// mbean instance for certificate store environment
	}
}
