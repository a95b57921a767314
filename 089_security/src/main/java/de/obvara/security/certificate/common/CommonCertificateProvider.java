package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Iterator;

/**
 * The common base of {@link ICertificateProvider} implementations: presentation and the hooks a
 * provider uses to reject filters or certificates before the caller's filter is applied.
 */
public abstract class CommonCertificateProvider implements ICertificateProvider, IPresentationSupport,
		INotificationSupport {

	/**
	 * The dispatcher reports this provider as the event source.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher(this);

	protected CommonCertificateProvider() {
		super();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Tells the listeners that the certificates of this provider changed.
	 */
	protected void triggerChanged() {
		// The change event carries no further details, only that something changed.
		dispatcher.triggerChanged(null, null, null);
	}

	/**
	 * Provider specific check of a certificate found for a filter; all are accepted by default.
	 */
	protected boolean accept(IX509Certificate certificate, IX509CertificateFilter filter) {
		// Returning false drops the certificate from the results; the default drops nothing.
		return true;
	}

	/**
	 * Provider specific check whether a filter may find anything here at all; all are accepted by
	 * default.
	 */
	protected boolean accept(IX509CertificateFilter filter) {
		// Returning false means the filter finds nothing here; the default rejects no filter.
		return true;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// null is never contained, and no lookup is made for it.
		if (certificate == null) {
			return false;
		}
		// The lookup is by identity selector; true as soon as one match exists, and further
		// results are not read.
		Iterator<IX509Certificate> i = lookupCertificates(new X509CertificateSelectorIdentity(certificate));
		return i.hasNext();
	}

	@Override
	public String getDescription() {
		// Description, tip and toString all fall back to the label, by default the simple class
		// name, so overriding getLabel changes all of them.
		return getLabel();
	}

	@Override
	public String getIconName() {
		// No icon by default.
		return null;
	}

	@Override
	public String getLabel() {
		return getClass().getSimpleName();
	}

	@Override
	public String getTip() {
		return getDescription();
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
