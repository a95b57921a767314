/*
 * Offers the public key certificates of proNEXT principals to certificate lookups.
 * lookupCertificates first rejects filters this source can never satisfy. It then reads every
 * principal from the store and converts each to its certificate, tagging the certificate with its
 * principal. It drops principals without a certificate and applies the per-certificate check,
 * which always accepts. Last, it applies the caller's filter. getPrincipal reads the tag back, so
 * a later step can find the principal behind a chosen certificate.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.NullFilterIterator;

import java.util.Collections;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A certificate provider for proNEXT principals.
 *
 */
public class ProNEXTCertificateProvider extends CommonCertificateProvider {

	private static final Logger Log = LoggerFactory
			.getLogger(ProNEXTCertificateProvider.class);

	/**
	 * Attribute key, named after the principal class, under which lookupCertificates stores the
	 * principal on each certificate.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute(
			ProNEXTPrincipal.class.getName());

	/**
	 * Only certificates that came out of lookupCertificates carry the principal attribute.
	 */
	public static ProNEXTPrincipal getPrincipal(IX509Certificate certificate) {
		return (ProNEXTPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
	}

	private final ProNEXTPrincipalStore principalStore;

	/**
	 * Construct a new {@link ProNEXTCertificateProvider} using the given
	 * {@link ProNEXTPrincipalStore}.
	 */
	public ProNEXTCertificateProvider(ProNEXTPrincipalStore principalStore) {
		super();
		this.principalStore = principalStore;
	}

	/**
	 * Every certificate passes the provider-specific check, so the caller's filter alone decides.
	 */
	@Override
	protected boolean accept(IX509Certificate certificate,
			IX509CertificateFilter filter) {
		return true;
	}

	@Override
	protected boolean accept(IX509CertificateFilter filter) {
		// A selector asking for an accessible private key, or for trusted service types only,
		// yields no certificates here; any other filter, including a non-selector one, is
		// accepted.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {
			}
			if (selector.isPrivateKeyAccessible() != null
					&& selector.isPrivateKeyAccessible()) {
				return false;
			}
			IServiceTypeSelector serviceTypeSelector = selector
					.getServiceTypeSelector();
			if (serviceTypeSelector != null
					&& serviceTypeSelector.isTrustedOnly()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getLabel() {
		return "proNEXT";
	}

	public ProNEXTPrincipalStore getPrincipalStore() {
		return principalStore;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		// Returns an empty iterator without touching the principal store when the filter is
		// rejected.
		if (!accept(filter)) {
			return Collections.emptyIterator();
		}

		// always scan all principals, filter internally
		Iterator<ProNEXTPrincipal> principals = getPrincipalStore()
				.lookupPrincipals(p -> true);

		// convert principals to certs
		Iterator<IX509Certificate> certificates = new ConversionIterator<ProNEXTPrincipal, IX509Certificate>(
				principals) {
			@Override
			protected IX509Certificate createTargetObject(
					ProNEXTPrincipal principal) {
				// Tags the certificate object the principal returns, so getPrincipal can map it
				// back after filtering.
				IX509Certificate certificate = principal
						.getX509PublicKeyCertificate();
				// A principal without a certificate yields null here, which the next
				// NullFilterIterator removes.
				if (certificate != null) {
					certificate.setAttribute(ATTR_PRINCIPAL, principal);
				}
				return certificate;
			}

		};

		// remove null certs
		certificates = new NullFilterIterator(certificates);

		// apply the provider specific filter
		certificates = new FilterIterator<IX509Certificate>(certificates) {

			@Override
			protected boolean accept(IX509Certificate certificate) {
				// Delegates to the two-argument accept, so subclasses can override the
				// per-certificate rule in one place.
				return ProNEXTCertificateProvider.this.accept(certificate,
						filter);
			}

		};

		// apply the filter from the caller
		return new CertificateFilterIterator(
				certificates, filter);
	}

}
