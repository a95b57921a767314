/*
 * Wraps a certificate provider so that an initialization step warms it by running a lookup before
 * it serves containment checks or lookups. initializeValue either drains a full lookup or pulls at
 * most one result of a narrow one, depending on completeSearch, and returns null because only the
 * side effect matters. Lookups go through getDelegate, which calls waitInitialized first, while
 * presentation and notification calls reach the delegate directly.
 */
package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.tools.concurrent.EagerInitializable;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

/**
 * An eagerly initializable certificate provider.
 * 
 */
public class EagerInitializableCertificateProvider extends
		EagerInitializable<Object> implements ICertificateProvider,
		IPresentationSupport, INotificationSupport {

	private final ICertificateProvider delegate;

	/**
	 * True walks every certificate during initialization; false runs a single strict subject
	 * lookup instead.
	 */
	private final boolean completeSearch;

	public EagerInitializableCertificateProvider(ICertificateProvider delegate) {
		// Defaults to the complete search.
		this(delegate, true);
	}

	public EagerInitializableCertificateProvider(ICertificateProvider delegate,
			boolean completeSearch) {
		this.delegate = delegate;
		this.completeSearch = completeSearch;
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		// Listeners go straight to the delegate without waiting for initialization; for a delegate
		// without notification support the call does nothing.
		if (delegate instanceof INotificationSupport) {
			((INotificationSupport) delegate).addNotificationListener(type,
					listener);
		}
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		return getDelegate().containsCertificate(certificate);
	}

	public ICertificateProvider getDelegate() {
		// Every containment check and lookup passes through here, so each calls waitInitialized
		// before the delegate is used.
		waitInitialized();
		return delegate;
	}

	@Override
	public String getDescription() {
		// The presentation getters return null when the delegate offers no presentation support.
		if (delegate instanceof IPresentationSupport) {
			return ((IPresentationSupport) delegate).getDescription();
		}
		return null;
	}

	@Override
	public String getIconName() {
		if (delegate instanceof IPresentationSupport) {
			return ((IPresentationSupport) delegate).getIconName();
		}
		return null;
	}

	@Override
	public String getLabel() {
		if (delegate instanceof IPresentationSupport) {
			return ((IPresentationSupport) delegate).getLabel();
		}
		return null;
	}

	@Override
	public String getTip() {
		if (delegate instanceof IPresentationSupport) {
			return ((IPresentationSupport) delegate).getTip();
		}
		return null;
	}

	/**
	 * Initialize the delegate by "looking" up its certificates.
	 * 
	 * 
	 */
	protected Object initializeValue() {
		// either walk all certificates or trigger a single strict lookup
		if (isCompleteSearch()) {
			// Consumes the iterator to its end, since the selection takes place while the iterator
			// is processed.
			Iterator<IX509Certificate> iterator = delegate
					.lookupCertificates(AllCertificateFilter.UNIQUE);
			while (iterator.hasNext()) {
				iterator.next();
			}
		} else {
			// A strict match on a fixed subject name; taking at most one element is enough to make
			// the delegate process the lookup.
			X509CertificateSelector filter = new X509CertificateSelector();
			filter.setSubjectMatchStrict(true);
			filter.setSubject(new X500Principal("CN=Init"));
			Iterator<IX509Certificate> result = delegate.lookupCertificates(filter);
			if (result.hasNext()) {
				result.next();
			}
		}
		return null;
	}

	public boolean isCompleteSearch() {
		return completeSearch;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		return getDelegate().lookupCertificates(filter);
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		if (delegate instanceof INotificationSupport) {
			((INotificationSupport) delegate).removeNotificationListener(type,
					listener);
		}
	}

}
