/*
 * Looks up certificates and CRLs on the servers of an LDAPServerList through Java CertStore
 * instances of type "LDAP", created once per address and then cached. A certificate lookup is
 * decided by the first server that answers without error. A CRL lookup walks the servers in list
 * order and returns the first non-empty result. Each CRL found is tagged with this provider and
 * its server URL, which getOrigin reports later.
 */
package com.rentatix.security.x509download;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.crl.common.CrlTools;
import de.obvara.security.certstore.ldap.LDAPCertStoreParameters;
import de.obvara.security.ldap.LDAPAddress;
import de.obvara.security.provider.ObvaraProvider;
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
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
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
 * Provider for X509 artifacts from LDAP servers.
 * 
 */
public class LDAPBasedX509Provider implements ICRLProvider,
		ICertificateProvider, IOriginProvider<IX509CRL> {

	static {
		// Registers the provider that supplies the "LDAP" CertStore type requested under the name
		// "obvara" in getCertStore.
		Security.addProvider(new ObvaraProvider());
	}

	/**
	 * Key under which ldapGetCRLs stores the server URL on each CRL and getOrigin reads it back.
	 */
	final static private Attribute ATTR_URL = new Attribute("url");

	/**
	 * Holds one CertStore per address, including the empty fallback store, so each address is set
	 * up only once for this provider's lifetime.
	 */
	private final Map<LDAPAddress, CertStore> certStores = new HashMap<>();

	private final LDAPServerList urls;

	/**
	 * Null while no listener is registered; addNotificationListener creates it, and
	 * removeNotificationListener drops it again once it is empty.
	 */
	private EventDispatcher dispatcher;

	public LDAPBasedX509Provider(LDAPServerList urls) {
		super();
		this.urls = urls;
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	public boolean containsCertificate(IX509Certificate certificate) {
		return false;
	}

	private CertStore getCertStore(LDAPAddress address) {
		CertStore certStore = certStores.get(address);
		if (certStore != null) {
			return certStore;
		}
		LDAPCertStoreParameters params = new LDAPCertStoreParameters(address);
		try {
			certStore = CertStore.getInstance("LDAP", params, "obvara"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (final NoSuchProviderException e) {
			e.printStackTrace();
		} catch (final InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// A creation failure above is printed and leaves certStore null. The address then gets an
		// empty store, cached like a real one, so later lookups on it return nothing instead of
		// retrying.
		if (certStore == null) {
			certStore = CertificateTools.createJavaCertStore(Collections.EMPTY_SET);
		}
		certStores.put(address, certStore);
		return certStore;
	}

	@Override
	public IOrigin getOrigin(IX509CRL crl) {
		String url = null;
		// Only CRLs tagged by ldapGetCRLs carry a URL. Any other CRL, including one without
		// attribute support, gets an undefined origin.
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
		CertStore certStore = getCertStore(address);
		try {
			// The selector keeps its subject apart from its Java selector; the directory is
			// searched by subject, so the copy handed to the store gets it. A selector without a
			// Java selector (a filter chain, as path building hands on) selects all, as for the
			// store.
			X509CertSelector javaSelector = selector.toJavaSelector() == null ? new X509CertSelector()
					: (X509CertSelector) selector.toJavaSelector().clone();
			if (javaSelector.getSubject() == null && selector.getSubject() != null) {
				javaSelector.setSubject(selector.getSubject());
			}
			Collection<? extends Certificate> c = certStore
					.getCertificates(javaSelector);
			// Entries that are not X509 certificates are dropped and the rest are wrapped. The
			// stream is lazy, so wrapping happens as the caller iterates.
			return c.stream().filter(
					cert -> cert instanceof X509Certificate).map(
					X509Certificate.class::cast).map(
					CertificateTools::wrapJavaCert);
		} catch (final CertStoreException e) {
			// A CertStore failure is rethrown as an IOException with the original as its cause;
			// lookupCertificates takes this as the signal to try the next server.
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	protected Stream<IX509CRL> ldapGetCRLs(IX509CRLSelector selector,
			LDAPAddress address) throws IOException {
		CertStore certStore = getCertStore(address);
		try {
			Collection<? extends CRL> c = certStore.getCRLs(selector
					.toJavaSelector());
			// Both peek steps run only when the stream is consumed. lookupCRLs collects it at
			// once, so every CRL it returns already carries the provider and the URL.
			Stream<IX509CRL> certificates = c.stream().filter(crl -> crl instanceof X509CRL).map(
					X509CRL.class::cast)
					.map(CertificateTools::wrapJavaCRL)
					.peek(CrlTools.attachProvider(this)).peek(crl -> {
						if (crl instanceof IAttributeSupport) {
							((IAttributeSupport) crl).setAttribute(ATTR_URL,
									address.getUrl());
						}
					});
			return certificates;
		} catch (final CertStoreException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		// Private-key and trusted-only requests are answered empty without querying any server.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {
				if (selector.hasPrivateKey()) {
					return Collections.emptyIterator();
				}
			}
			if (selector.getServiceTypeSelector() != null) {
				if (selector.getServiceTypeSelector().isTrustedOnly()) {
					return Collections.emptyIterator();
				}
			}
		}
		// Servers are tried in the name order of the list. A filter that is not a selector leaves
		// certificates null for every server, so the result is empty.
		for (LDAPAddress address : urls.getURLs()) {
			Stream<IX509Certificate> certificates = null;
			if (filter instanceof IX509CertificateSelector) {
				try {
					certificates = ldapGetCertificates(
							(IX509CertificateSelector) filter, address);
				} catch (IOException e) {
					continue;
				}
			}
			// The first server that answers without error decides the result, even when its stream
			// is empty; later servers are not asked.
			if (certificates != null) {
				return certificates.iterator();
			}
		}
		return Collections.emptyIterator();
	}

	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String type)
			throws IOException {
		for (LDAPAddress address : urls.getURLs()) {
			// Collecting first shows whether a server's answer is empty, so the next server can be
			// tried. For example, with servers a and b, if a has no match and b has two, b's two
			// CRLs are returned. An IOException from any server ends the search and propagates.
			List<IX509CRL> l = ldapGetCRLs(selector, address).collect(
					Collectors.toList());
			if (!l.isEmpty()) {
				return l.stream();
			}
		}
		return Stream.empty();
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(type, listener);
		// Dropping the empty dispatcher makes triggerChanged do nothing until a listener is added
		// again.
		if (dispatcher.isEmpty()) {
			dispatcher = null;
		}
	}

	protected void triggerChanged() {
		if (dispatcher == null) {
			return;
		}
		// The event carries this provider as its source but no old or new value, so listeners
		// learn only that something changed.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null));
	}

}
