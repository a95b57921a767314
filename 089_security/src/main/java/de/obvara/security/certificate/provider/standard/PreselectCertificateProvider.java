/*
 * Wraps a backing certificate provider and applies a fixed selector to every lookup by chaining it
 * with the caller's filter, so callers see only certificates the selector accepts. The backing
 * provider is either given at construction or fetched from CertificateProvider.get() on first use
 * and then kept. Membership tests go through the same filtered lookup. Notification registration
 * is passed to the backing provider only when it supports notifications.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterChain;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.Iterator;

/**
 * Lookup with pre selection on a backing provider.
 * 
 */
public class PreselectCertificateProvider implements ICertificateProvider,
		INotificationSupport {

	private final IX509CertificateFilter selector;

	/**
	 * Stays null until getBaseProvider first runs, when built with the one-argument constructor.
	 */
	private ICertificateProvider baseProvider;

	/**
	 * Create a new {@link PreselectCertificateProvider} with selector applied
	 * on the default provider.
	 * 
	 * @param selector
	 *            The selector to be applied for lookup.
	 */
	public PreselectCertificateProvider(IX509CertificateFilter selector) {
		super();
		this.selector = selector;
	}

	/**
	 * Create a new {@link PreselectCertificateProvider} on a base provider with
	 * selector applied.
	 * 
	 * 
	 * @param selector
	 * @param baseProvider
	 */
	public PreselectCertificateProvider(IX509CertificateFilter selector,
			ICertificateProvider baseProvider) {
		super();
		this.selector = selector;
		this.baseProvider = baseProvider;
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> eventType,
			INotificationListener<T> listener) {
		// Listeners are dropped without error when the backing provider offers no notification
		// support.
		if (getBaseProvider() instanceof INotificationSupport) {
			((INotificationSupport) getBaseProvider()).addNotificationListener(
					eventType, listener);
		}
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// A certificate counts as contained only if the selector also accepts it, because the
		// identity filter runs through lookupCertificates and thus through the chain.
		Iterator<IX509Certificate> it = lookupCertificates(new X509CertificateSelectorIdentity(
				certificate));
		return it.hasNext();
	}

	public ICertificateProvider getBaseProvider() {
		// Resolving the default provider here rather than in the constructor means building the
		// singleton instances does not call CertificateProvider.get().
		if (baseProvider == null) {
			baseProvider = CertificateProvider.get();
		}
		return baseProvider;
	}

	protected IX509CertificateFilter getSelector() {
		return selector;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		// The selector is placed first in the chain, followed by the caller's filter.
		return getBaseProvider().lookupCertificates(
				new X509CertificateFilterChain(getSelector(), filter));
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> eventType,
			INotificationListener<T> listener) {
		if (getBaseProvider() instanceof INotificationSupport) {
			((INotificationSupport) getBaseProvider())
					.removeNotificationListener(eventType, listener);
		}
	}
}
