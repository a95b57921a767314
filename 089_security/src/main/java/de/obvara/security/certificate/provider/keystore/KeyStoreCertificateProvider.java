/*
 * Exposes a java.security.KeyStore as a certificate and private-key provider. Lookups enumerate
 * the store's aliases, drop those failing a selector's alias or private-key criteria, map the rest
 * to wrapped certificates cached per alias, drop nulls, and then apply the full certificate
 * filter. Private keys are read by the certificate's alias with a password supplied per call. An
 * attribute map holds arbitrary data attached to the provider.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509PublicKeyCertificate;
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

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class KeyStoreCertificateProvider extends CommonCertificateProvider
		implements IPrivateKeyProvider, IPasswordProtectionSupport,
		IAttributeSupport {

	private static final Logger Log = LoggerFactory
			.getLogger(KeyStoreCertificateProvider.class);

	private final KeyStore keyStore;

	/**
	 * Wrappers are only ever added here, so each later lookup of an alias returns the same object
	 * bound to this provider, even if the store changes afterwards.
	 */
	private final Map<String, IX509PublicKeyCertificate> aliasToCertificate = new HashMap<String, IX509PublicKeyCertificate>();

	/**
	 * Stays null until set or first read, when it becomes "Keystore".
	 */
	private String label;

	private AttributeMap attributes = new AttributeMap();

	public KeyStoreCertificateProvider(final KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * Hook that can reject a whole filter before any alias is read, making aliases yield nothing.
	 */
	protected boolean accept(final IX509CertificateFilter filter) {
		return true;
	}

	/**
	 * Checks only alias-level parts of a selector: a required presence or absence of a private key
	 * must match the entry type, and a named alias must equal this one. For example, a selector
	 * demanding a private key rejects a trusted-certificate entry because isKeyEntry is false.
	 * Other filters pass here and are checked later against the certificate, and a store error
	 * rejects the alias.
	 */
	protected boolean accept(final String alias,
			final IX509CertificateFilter filter) {
		if (filter instanceof IX509CertificateSelector) {
			final IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {
				try {
					if (selector.hasPrivateKey().booleanValue() != getKeyStore()
							.isKeyEntry(alias)) {
						return false;
					}
				} catch (final GeneralSecurityException e) {
					Log.warn(e.getMessage(), e);
					return false;
				}
			}
			if (selector.getAlias() != null) {
				if (alias == null || !alias.equals(selector.getAlias())) {
					return false;
				}
			}
		}
		return true;
	}

	public Iterator<String> aliases(final IX509CertificateFilter filter) {
		if (!accept(filter)) {
			return Collections.emptyIterator();
		}
		Iterator<String> aliases = null;
		// A store that cannot list aliases, such as one never loaded, gives an empty iteration
		// plus a warning instead of an exception.
		try {
			aliases = new EnumerationIterator<String>(getKeyStore().aliases());
		} catch (final KeyStoreException e) {
			aliases = Collections.emptyIterator();
			Log.warn(e.getMessage(), e);
		}
		// Filtering is lazy, so the store is queried per alias as the caller iterates.
		aliases = new FilterIterator<String>(aliases) {
			@Override
			protected boolean accept(final String alias) {
				return KeyStoreCertificateProvider.this.accept(alias, filter);
			}
		};
		return aliases;
	}

	public boolean containsAlias(final String alias) {
		try {
			return getKeyStore().containsAlias(alias);
		} catch (final KeyStoreException e) {
			Log.warn(e.getMessage(), e);
			return false;
		}
	}

	public String getAlias(final IX509PublicKeyCertificate certificate) {
		return certificate.getAlias();
	}

	/**
	 * @see IAttributeSupport#getAttribute(Object)
	 */
	@Override
	public Object getAttribute(final Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * Returns the cached wrapper, or wraps the store's certificate and records this provider and
	 * the alias on it so getPrivateKey and hasPrivateKey can find the entry again. Unknown aliases
	 * return null and are not cached, so each such call queries the store again.
	 */
	public IX509Certificate getCertificate(final String alias)
			throws KeyStoreException {
		IX509PublicKeyCertificate certificate = aliasToCertificate.get(alias);
		if (certificate == null) {
			final X509Certificate certificateImpl = (X509Certificate) getKeyStore()
					.getCertificate(alias);
			if (certificateImpl != null) {
				certificate = CertificateTools.wrapJavaCert(certificateImpl);
				((CommonX509PublicKeyCertificate) certificate)
						.setCertificateProvider(this);
				((CommonX509PublicKeyCertificate) certificate).setAlias(alias);
				aliasToCertificate.put(alias, certificate);
			}
		}
		return certificate;
	}

	/**
	 * @return Returns the keyStore.
	 */
	public KeyStore getKeyStore() {
		return keyStore;
	}

	@Override
	public String getLabel() {
		// Setting the label to null brings this default back on the next call.
		if (label == null) {
			label = "Keystore"; //$NON-NLS-1$
		}
		return label;
	}

	/**
	 * Reads the key with the password from the provider. A wrong password surfaces as
	 * UnrecoverableKeyException, and any other security error is rewrapped as one with its cause
	 * kept. An alias that is not a key entry yields null.
	 */
	@Override
	public PrivateKey getPrivateKey(final IX509PublicKeyCertificate certificate,
			final IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		final String alias = certificate.getAlias();
		final Secret password = passwordProvider.getPassword();
		try {
			return (PrivateKey) getKeyStore().getKey(alias, password.getChars());
		} catch (final UnrecoverableKeyException e) {
			throw e;
		} catch (final GeneralSecurityException e) {
			final UnrecoverableKeyException ex = new UnrecoverableKeyException(
					e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	@Override
	public String getProviderName() {
		return "BC";
	}

	@Override
	public boolean hasPrivateKey(final IX509PublicKeyCertificate certificate) {
		// Only certificates that also support attributes are checked against the store; any other
		// certificate, or a store error, counts as having no private key.
		if (certificate instanceof IAttributeSupport) {
			final String alias = certificate.getAlias();
			try {
				if (getKeyStore().isKeyEntry(alias)) {
					return true;
				}
			} catch (final KeyStoreException e) {
				Log.warn(e.getMessage(), e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean isPrivateKeyPasswordProtected(
			final IX509PublicKeyCertificate certificate) {
		// jks uses a per key password
		return true;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			final IX509CertificateFilter filter) {
		// Alias stage of the pipeline; with a null filter every alias passes.
		final Iterator<String> aliases = aliases(filter);
		Iterator<IX509Certificate> certificates = new ConversionIterator<String, IX509Certificate>(
				aliases) {
			@Override
			protected IX509Certificate createTargetObject(
					final String alias) {
				// Lookup errors become null here and are dropped by the next stage.
				try {
					return KeyStoreCertificateProvider.this.getCertificate(alias);
				} catch (final GeneralSecurityException e) {
					Log.warn(e.getMessage(), e);
					return null;
				}
			}
		};
		final NullFilterIterator iterator = new NullFilterIterator(
				certificates);
		// Without a filter every convertible certificate is returned; otherwise the full filter
		// runs on each certificate.
		return filter == null ? iterator : new CertificateFilterIterator<IX509Certificate>(
				iterator, filter);
	}

	@Override
	public Object removeAttribute(final Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(final Object key, final Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

}
