/*
 * Answers certificate and CRL lookups by querying the LDAP servers of a shared LDAPServerList one
 * by one, in the list's iteration order, and returning the first usable answer. Each address maps
 * to one CertStore, which getCertStore builds on first use and caches in certStores. Each CRL
 * fetched here is tagged with its source URL under ATTR_URL, and getOrigin reads that tag back.
 * Listeners added through addNotificationListener share one lazily created dispatcher, which
 * triggerChanged fires to.
 */
package de.obvara.security.x509download;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certstore.ldap.LDAPCertStoreParameters;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.crl.common.CrlTools;
import de.obvara.security.ldap.LDAPAddress;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.Origin;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Implementation of a certificate/crl provider that relies on a collection of
 * LDAP directories to provide the search results.
 * 
 */
public class LDAPBasedX509Provider implements ICRLProvider,
		ICertificateProvider, IOriginProvider<IX509CRL> {

	/**
	 * Attribute key under which ldapGetCRLs stores the source URL on each CRL and from which
	 * getOrigin reads it back.
	 */
	private static final Attribute ATTR_URL = new Attribute(
			"url"); //$NON-NLS-1$

	/**
	 * One CertStore per address, filled on first use by getCertStore and never evicted.
	 */
	private final Map<LDAPAddress, CertStore> certStores = new HashMap();

	/**
	 * getURLs is read on every lookup, so changes made to this list by its owner affect the next
	 * lookup without rebuilding the provider.
	 */
	private final LDAPServerList urls;

	/**
	 * Null until the first listener is added, and set back to null when removals leave it empty.
	 */
	private EventDispatcher dispatcher;

	public LDAPBasedX509Provider(
			LDAPServerList urls) {
		super();
		this.urls = urls;
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(eventType, listener);
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// we cannot check this for remote servers
		return false;
	}

	/**
	 * Returns the cached store for url, or builds one with the LDAP CertStore type from the
	 * "obvara" provider. Creation failures are printed, not thrown.
	 */
	private CertStore getCertStore(LDAPAddress url) {
		CertStore certStore = certStores.get(url);
		if (certStore != null) {
			return certStore;
		}
		LDAPCertStoreParameters params = new LDAPCertStoreParameters(url);
		try {
			certStore = CertStore.getInstance("LDAP", params, "obvara"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NoSuchProviderException e) { // NOSONAR
			// this is optimistic and may fail in some configurations
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			// this is optimistic and may fail in some configurations
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			// this is optimistic and may fail in some configurations
			e.printStackTrace();
		}
		// If the LDAP store could not be created, a Java cert store built from an empty set is
		// used instead. It is cached like any other store, so later calls for that address find no
		// certificates or CRLs and do not try again.
		if (certStore == null) {
			// in lieu of any other stores
			certStore = CertificateTools
					.createJavaCertStore(Collections.EMPTY_SET);
		}
		certStores.put(url, certStore);
		return certStore;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see de.obvara.security.validation.IOriginProvider#getOrigin(java.lang.Object)
	 */
	@Override
	public IOrigin getOrigin(IX509CRL crl) {
		// A CRL that does not support attributes, or that carries no ATTR_URL value, gets an
		// undefined origin instead of a URL origin.
		String url = null;
		if (crl instanceof IAttributeSupport) {
			url = (String) ((IAttributeSupport) crl).getAttribute(ATTR_URL);
		}
		if (url == null) {
			return Origin.undefined();
		}
		return Origin.url(url);
	}

	public LDAPServerList getUrls() {
		return urls;
	}

	protected Stream<IX509Certificate> ldapGetCertificates(
			IX509CertificateSelector selector, LDAPAddress address)
			throws IOException {
		// The CertStore query runs here, before the stream is returned. Only the filtering and
		// wrapping of the fetched collection happen later, as the stream is consumed.
		CertStore certStore = getCertStore(address);
		try {
			Collection<? extends java.security.cert.Certificate> jc = certStore
					.getCertificates(selector.toJavaSelector());
			return jc
					.stream()
					.filter((cert) -> {
						return cert instanceof X509Certificate;
					})
					.map(X509Certificate.class::cast)
					.map(CertificateTools::wrapJavaCert);
		} catch (CertStoreException e) {
			// Wraps the CertStoreException and keeps it as the cause, so callers only have to
			// handle IOException.
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	protected Stream<IX509CRL> ldapGetCRLs(IX509CRLSelector selector,
			LDAPAddress address)
			throws IOException {
		CertStore certStore = getCertStore(address);
		try {
			// The peek steps run lazily as the stream is consumed. They attach this provider to
			// each CRL and tag it with the address URL. lookupCRLs collects the stream, which
			// forces both steps to run.
			return certStore.getCRLs(selector.toJavaSelector())
					.stream()
					.filter(crl -> crl instanceof X509CRL)
					.map(X509CRL.class::cast)
					.map(CertificateTools::wrapJavaCRL)
					.peek(CrlTools.attachProvider(this))
					.peek(crl -> {
						// remember where the CRL came from
						if (crl instanceof IAttributeSupport) {
							((IAttributeSupport) crl).setAttribute(
									ATTR_URL, address.getUrl());
						}
					});
		} catch (CertStoreException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter certificatefilter) {
		// keep it simple - no private keys for remote certificates
		if (certificatefilter instanceof IX509CertificateSelector) {
			// Only selectors are checked for the early exits. Any other filter type skips the
			// server loop below and ends with an empty iterator.
			IX509CertificateSelector selector = (IX509CertificateSelector) certificatefilter;
			// hasPrivateKey yields a Boolean. Null means no constraint, and the null check comes
			// first so the unboxing cannot throw.
			if (selector.hasPrivateKey() != null && selector.hasPrivateKey()) {
				return Collections.emptyIterator();
			}
			IServiceTypeSelector serviceTypeSelector = selector
					.getServiceTypeSelector();
			if (serviceTypeSelector != null && serviceTypeSelector.isTrustedOnly()) {
				return Collections.emptyIterator();
			}
		}
		// in case of errors, return empty results. This is a remote operation
		// and will always be at least a bit unstable
		// return first matching answer
		for (LDAPAddress address : urls.getURLs()) {
			Stream<IX509Certificate> result = null;
			if (certificatefilter instanceof IX509CertificateSelector) {
				try {
					result = ldapGetCertificates(
							(IX509CertificateSelector) certificatefilter,
							address);
				} catch (IOException e) {
					// fall through - expected error for remote operations
				}
			}
			if (result != null) {
				return result.iterator();
			}
		}
		// nothing found
		return Collections.emptyIterator();
	}

	@Override
	public Stream<IX509CRL> lookupCRLs(
			IX509CRLSelector selector,
			String tag)
			throws IOException {
		// return first matching answer
		for (LDAPAddress address : urls.getURLs()) {
			// Unlike the certificate lookup, an IOException here propagates and ends the loop.
			// Collecting the stream makes it possible to test for emptiness: with A empty and B
			// holding two CRLs, B's two CRLs are returned.
			List<IX509CRL> result = ldapGetCRLs(selector, address)
					.collect(Collectors.toList());
			if (!result.isEmpty()) {
				return result.stream();
			}
		}
		// nothing found
		return Stream.empty();
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(eventType, listener);
		// Dropping the emptied dispatcher makes triggerChanged a no-op until a listener is added
		// again.
		if (dispatcher.isEmpty()) {
			dispatcher = null;
		}
	}

	protected void triggerChanged() {
		// fire a change notification
		if (dispatcher == null) {
			return;
		}
		// The event carries an empty attribute name and null old and new values.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null)); //$NON-NLS-1$
	}

}
