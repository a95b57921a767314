/*
 * Combines several certificate providers into one, answering containment checks and lookups by
 * asking each registered delegate in registration order. Change notification is lazy: the event
 * dispatcher exists only while someone listens, and only then is the shared listener attached to
 * delegates that support notifications, so a delegate's attribute change is re-fired as this
 * composite's own change. The armed list records which delegates should get that listener, whether
 * or not it is attached right now. Registering or unregistering a delegate also fires a change
 * event.
 */
package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.reflect.ClassTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CompositeCertificateProvider implements ICertificateProvider,
		ICompositeCertificateProvider, INotificationSupport {
	/**
	 * Append provider2 to the {@link ICertificateProvider} provider1.
	 * <p>
	 * If provider1 is not yet an instance of {@link CompositeCertificateProvider}
	 * a new instance of {@link CompositeCertificateProvider} containing provider1
	 * as first provider is created.
	 * <p>
	 * Return the composite provider.
	 */
	public static ICertificateProvider append(ICertificateProvider provider1,
			ICertificateProvider provider2) {
		// A null first provider yields provider2 unchanged, which may itself be null, so no
		// composite is built around a single provider.
		if (null == provider1) {
			return provider2;
		}
		CompositeCertificateProvider composite;
		// An existing composite is extended in place and returned, so anyone already holding it
		// sees the new delegate as well.
		if (provider1 instanceof CompositeCertificateProvider) {
			composite = (CompositeCertificateProvider) provider1;
		} else {
			composite = new CompositeCertificateProvider();
			composite.registerCertificateProvider(provider1);
		}
		composite.registerCertificateProvider(provider2);
		return composite;
	}

	/**
	 * Delegates in registration order; being a plain ArrayList, it accepts the same provider
	 * twice, and each entry is then queried.
	 */
	private final List<ICertificateProvider> delegateProviders = new ArrayList<>();

	/**
	 * Providers passed to arm, each at most once; the forwarding listener is attached to the
	 * notification-capable ones whenever a dispatcher comes into existence.
	 */
	private final List armed = new ArrayList();

	/**
	 * Null while nobody listens; created by the first addNotificationListener and dropped when its
	 * last listener is removed.
	 */
	private EventDispatcher dispatcher;

	private String name;

	/**
	 * The same instance is passed when attaching to and detaching from delegates.
	 */
	private final INotificationListener listenDelegateChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			triggerChanged();
		}
	};

	public CompositeCertificateProvider() {
		// The default name is "generic-" followed by this object's hash code.
		setName("generic-" + hashCode());
	}

	public CompositeCertificateProvider(String name) {
		super();
		this.name = name;
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		// First listener: create the dispatcher and catch up on delegates armed earlier, because
		// arm skipped attaching while nobody listened.
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
			for (Object tempObject : armed) {
				if (tempObject instanceof INotificationSupport) {
					((INotificationSupport) tempObject).addNotificationListener(
							AttributeChangedEvent.ID, listenDelegateChanged);
				}
			}
		}
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Make sure we listen to the local delegate lifecycle to delegate attribute
	 * changes.
	 * 
	 * @param provider
	 */
	protected void arm(Object provider) {
		if (armed.contains(provider)) {
			return;
		}
		armed.add(provider);
		// Without listeners, attaching is deferred to addNotificationListener, which walks the
		// armed list.
		if (dispatcher == null || dispatcher.isEmpty()) {
			return;
		}
		if (provider instanceof INotificationSupport) {
			((INotificationSupport) provider).addNotificationListener(
					AttributeChangedEvent.ID, listenDelegateChanged);
		}
	}

	public void clear() {
		// Iterates a copy, so unregistering inside the loop does not disturb the list being
		// walked.
		for (ICertificateProvider certificateProvider : getCertificateProviders()) {
			unregisterCertificateProvider(certificateProvider);
		}
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Stops at the first delegate that contains the certificate; with no delegates the answer
		// is false.
		for (ICertificateProvider delegate : getCertificateProviders()) {
			if (delegate.containsCertificate(certificate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stop listening to the local provider lifecycle.
	 * 
	 * @param provider
	 */
	protected void disarm(Object provider) {
		// Dropped from armed even without a dispatcher, so a later first listener will not attach
		// to this provider.
		armed.remove(provider);
		if (dispatcher == null || dispatcher.isEmpty()) {
			return;
		}
		if (provider instanceof INotificationSupport) {
			((INotificationSupport) provider).removeNotificationListener(
					AttributeChangedEvent.ID, listenDelegateChanged);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.certificate.provider.ICompositeCertificateProvider
	 * #getCertificateProviders()
	 */
	@Override
	public List<ICertificateProvider> getCertificateProviders() {
		// Returns a copy, so callers, and the loop in clear, cannot change or disturb the internal
		// list.
		return new ArrayList<>(delegateProviders);
	}

	public String getName() {
		return name;
	}

	/**
	 * Lookup the certificates from all registered providers and combine the
	 * results in an iterator instance.
	 * 
	 */
	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter selection) {
		// Each delegate's lookupCertificates is called right now, in order, and the iterators are
		// handed to NestedIterator; with no delegates it gets an empty sequence.
		Collection<Iterator<IX509Certificate>> result = new ArrayList<>();
		for (ICertificateProvider delegate : getCertificateProviders()) {
			Iterator<IX509Certificate> delegateResult = delegate.lookupCertificates(selection);
			result.add(delegateResult);
		}
		return new NestedIterator(result.iterator());
	}

	/**
	 * Register a new instance of {@link ICertificateProvider} in the registry.
	 * <p>
	 * 
	 * @param provider
	 *            The provider to be registered.
	 */
	@Override
	public void registerCertificateProvider(ICertificateProvider provider) {
		delegateProviders.add(provider);
		// Arming comes before the change event, so a delegate registered while listeners exist
		// already forwards its own changes.
		arm(provider);
		triggerChanged();
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(type, listener);
		// Once the last listener is gone, the dispatcher is dropped and the forwarding listener is
		// detached from every armed delegate, so delegates stop calling back into this object.
		if (dispatcher.isEmpty()) {
			dispatcher = null;
			for (Object tempObject : armed) {
				if (tempObject instanceof INotificationSupport) {
					((INotificationSupport) tempObject)
							.removeNotificationListener(
									AttributeChangedEvent.ID,
									listenDelegateChanged);
				}
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return ClassTools.getUnqualifiedName(getClass()) + "-" + getName();
	}

	protected void triggerChanged() {
		if (dispatcher == null) {
			return;
		}
		// The event carries this composite as source, an empty attribute name and null old and new
		// values; nothing is sent while no dispatcher exists.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.certificate.provider.ICompositeCertificateProvider
	 * #unregisterCertificateProvider(de.obvara.security.certificate.provider.
	 * ICertificateProvider)
	 */
	@Override
	public void unregisterCertificateProvider(ICertificateProvider provider) {
		// If the provider was registered twice, remove drops only its first occurrence, though it
		// is disarmed already.
		disarm(provider);
		delegateProviders.remove(provider);
		triggerChanged();
	}
}
