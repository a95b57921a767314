/*
 * Presents the entries of a java.security.KeyStore as certificate objects and private keys. For a
 * lookup, the key store's aliases pass a per-alias check (private-key presence and alias
 * equality), become wrapped certificates through getCertificate, are stripped of nulls and then go
 * through the caller's filter. Each wrapped certificate points back to this provider and carries
 * its alias. getPrivateKey and hasPrivateKey later use that alias to find the key store entry
 * again. Attributes live in their own map and have no link to the key store.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.privatekey.IPasswordProtectionSupport;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.EnumerationIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyStoreCertificateProvider extends CommonCertificateProvider
		implements IPrivateKeyProvider, IPasswordProtectionSupport, IAttributeSupport {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The constructor stores the reference it is given, so changes made to that KeyStore elsewhere
	 * are visible here.
	 */
	private final KeyStore keyStore;

	/**
	 * Cache of wrapped certificates per alias: once an alias has been wrapped, later lookups
	 * return the same object and do not reread the key store entry.
	 */
	private final Map<String, IX509PublicKeyCertificate> aliasToCertificate = new HashMap<>();

	private String label;

	private AttributeMap attributes = new AttributeMap();

	public KeyStoreCertificateProvider(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	protected boolean accept(IX509CertificateFilter filter) {
		// private key filter is different here. We check for existence of keys
		// as needed
		return true;
	}

	/**
	 * Only IX509CertificateSelector filters narrow the aliases, and any other filter lets every
	 * alias through. A null hasPrivateKey() means no constraint; TRUE keeps key entries only and
	 * FALSE keeps only entries without a key. A key store error logs and rejects the alias. An
	 * alias constraint requires exact, case-sensitive equality.
	 */
	protected boolean accept(String alias, IX509CertificateFilter filter) {
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {
				try {
					if (selector.hasPrivateKey().booleanValue() != getKeyStore().isKeyEntry(alias)) {
						return false;
					}
				} catch (GeneralSecurityException e) {
					Log.log(Level.WARN, e.getMessage(), e);
					return false;
				}
			}
			if ((selector.getAlias()) != null) {
				if ((alias == null) || (!alias.equals(selector.getAlias()))) {
					return false;
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Deprecated
	public Iterator<String> aliases() {
		return aliases(AllCertificateFilter.UNIQUE);
	}

	public Iterator<String> aliases(final IX509CertificateFilter filter) {
		// accept(IX509CertificateFilter) returns true in this class, so this branch only matters
		// when a subclass overrides it.
		if (!accept(filter)) {
			return Collections.emptyIterator();
		}
		Iterator<String> result = null;
		try {
			// If the key store cannot list its aliases, the error is logged and an empty iterator
			// is returned instead of an exception.
			result = new EnumerationIterator<>(getKeyStore().aliases());
		} catch (KeyStoreException e) {
			result = Collections.emptyIterator();
			Log.log(Level.WARN, e.getMessage(), e);
		}
		result = new FilterIterator<String>(result) {

			@Override
			protected boolean accept(String alias) {
				return KeyStoreCertificateProvider.this.accept(alias, filter);
			}
		};
		return result;
	}

	public boolean containsAlias(String alias) {
		try {
			return getKeyStore().containsAlias(alias);
		} catch (KeyStoreException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * We reuse the alias and make it exposed. See the alias -> certificate
	 * mapping.
	 *
	 * @param certificate
	 * @return
	 */
	public String getAlias(IX509PublicKeyCertificate certificate) {
		// The alias on the certificate is the one set by getCertificate when it wrapped the key
		// store entry.
		return certificate.getAlias();
	}

	@Override
	public Object getAttribute(Object key) {
		return this.attributes.getAttribute(key);
	}

	/**
	 * Create a certificate entity for alias
	 *
	 * @param alias
	 * @return Return a certificate entity for alias
	 * @throws KeyStoreException
	 */
	public IX509Certificate getCertificate(String alias) throws KeyStoreException {
		// Cache hit first. On a miss the key store is read; an alias with no certificate returns
		// null and is not cached, so the next call reads the store again. The two casts below need
		// wrapJDKCert to return a CommonX509PublicKeyCertificate, otherwise a ClassCastException
		// is thrown.
		IX509PublicKeyCertificate certificate = this.aliasToCertificate.get(alias);
		if (certificate == null) {
			X509Certificate x509Certificate = (X509Certificate) getKeyStore().getCertificate(alias);
			if (x509Certificate != null) {
				certificate = CertificateTools.wrapJDKCert(x509Certificate);
				((CommonX509PublicKeyCertificate) certificate).setCertificateProvider(this);
				((CommonX509PublicKeyCertificate) certificate).setAlias(alias);
				this.aliasToCertificate.put(alias, certificate);
			}
		}
		return certificate;
	}

	public KeyStore getKeyStore() {
		return this.keyStore;
	}


	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		// The default label is assigned on first read and kept from then on.
		if (this.label == null) {
			this.label = "Keystore";
		}
		return this.label;
	}

	/**
	 * The private key for certificate, looked up in the keystore by the
	 * certificate alias.
	 *
	 * @param passwordProvider
	 * @return
	 * @throws UnrecoverableKeyException
	 * @throws IOException
	 */
	@Override
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate, IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		String alias = certificate.getAlias();
		Secret keyPasswd = passwordProvider.getPassword();
		try {
			// KeyStore.getKey returns null when the alias has no key entry, so this method can
			// return null. If the entry holds a key that is not a PrivateKey, the cast throws
			// ClassCastException.
			Key key = getKeyStore().getKey(alias, keyPasswd.getChars());
			return (PrivateKey) key;
		} catch (UnrecoverableKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			UnrecoverableKeyException unrecoverable = new UnrecoverableKeyException(e.getMessage());
			unrecoverable.initCause(e);
			throw unrecoverable;
		}
	}

	@Override
	public String getProviderName() {
		// A fixed name, returned no matter which provider created the wrapped key store.
		return "BC";
	}

	@Override
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		// We check only for certificate aliases
		if (certificate instanceof IAttributeSupport) {
			String alias = certificate.getAlias();
			try {
				if (!getKeyStore().isKeyEntry(alias)) {
					return false;
				}
			} catch (KeyStoreException e) {
				Log.log(Level.WARN, e.getMessage(), e);
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A key store key always needs a password to be dereferenced
	 *
	 * @param certificate
	 * @return
	 */
	@Override
	public boolean isPrivateKeyPasswordProtected(IX509PublicKeyCertificate certificate) {
		return true;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(final IX509CertificateFilter filter) {
		// The filter is applied twice: per alias through aliases(filter), then per certificate
		// through CertificateFilterIterator. If an alias fails to resolve, getCertificate's error
		// is logged and the alias becomes null, which NullFilterIterator drops.
		Iterator<String> aliases = aliases(filter);
		ConversionIterator<String, IX509Certificate> target = new ConversionIterator<String, IX509Certificate>(aliases) {

			@Override
			protected IX509Certificate createTargetObject(String alias) {
				try {
					return getCertificate(alias);
				} catch (GeneralSecurityException e) {
					Log.log(Level.WARN, e.getMessage(), e);
					return null;
				}
			}
		};
		// certificate could not be dereferenced for alias
		NullFilterIterator<IX509Certificate> nullFilterIterator = new NullFilterIterator<IX509Certificate>(target);
		return new CertificateFilterIterator<IX509Certificate>(nullFilterIterator, filter);
	}

	@Override
	public Object removeAttribute(Object key) {
		return this.attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return this.attributes.setAttribute(key, value);
	}

}
