/*
 * Turns the certificates chosen from a key store into identity entries of the virtual key store,
 * one entry per certificate, each entry holding that certificate as its only public certificate.
 * importCertificates takes the selected certificates, builds a private key resolver for each, and
 * picks a path from the copy flag and the ID password. Without copy, the entry refers to the
 * original store by URI. With copy and an empty ID password, the store file is copied and
 * referenced. With copy and an ID password, the private key is read and stored again under a new
 * password.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeystoreIDCertificateImporter extends CommonKeystoreImporter {

	public static final String ARG_IDPASSWORD = "idPassword";

	public static final String ARG_IDPASSWORDNEW = "idPasswordNew";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Password that opens the private key in the source store; when it is empty the copy path
	 * copies the store file instead of extracting the key.
	 */
	private Secret idPassword;

	/**
	 * Password that protects the extracted key in the new entry; read through getIdPasswordNew,
	 * which fills in a fallback.
	 */
	private Secret idPasswordNew;

	/**
	 * Selects between referring to the original store and copying key material into the virtual
	 * key store.
	 */
	private boolean copy;

	public KeystoreIDCertificateImporter(IFactory factory) {
		super(factory);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List<IX509Certificate> getDefaultCertificates(IKeyStore store)
			throws ObjectCreationException {
		// Default selection keeps only certificates that have a private key in the store, because
		// only those can back an identity entry.
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setHasPrivateKey(true);
		return ListTools.toList(store.getCertificateProvider()
				.lookupCertificates(selector));
	}

	public Secret getIdPassword() {
		return idPassword;
	}

	/**
	 * Fallback chain: the new password, else the ID password, else the store password. For
	 * example, with the new password empty and the ID password "abc", the method returns "abc" and
	 * caches it in the field, so later calls return "abc" until setIdPasswordNew is called again.
	 */
	public Secret getIdPasswordNew() {
		if (idPasswordNew == null || idPasswordNew.isEmpty()) {
			idPasswordNew = getIdPassword();
		}
		if (idPasswordNew == null || idPasswordNew.isEmpty()) {
			idPasswordNew = getStorePassword();
		}
		return idPasswordNew;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates(ILocator locator) throws IOException,
			GeneralSecurityException {
		List result = new ArrayList();
		List certificates = getSelectedCertificates(locator);
		for (Iterator iter = certificates.iterator(); iter.hasNext();) {
			IX509Certificate certificate = (IX509Certificate) iter
					.next();
			IPrivateKeyResolver keyResolver = createKeyResolver(locator,
					certificate);
			IVirtualKeyStoreEntry entry = null;
			if (isCopy()) {
				// An empty ID password means the key cannot be decrypted here, so the whole key
				// store is copied and the entry references the copy.
				if (getIdPassword().isEmpty()) {
					URI location = VirtualKeyStoreEnvironment.get().storeCopy(
							keyResolver.toLocator());
					try {
						// The raw query of the original resolver URI is carried over to the copy's
						// location. For example, a query "x=1" turns the copy location L into
						// "L?x=1".
						URI uri = new URI(keyResolver.toURI());
						String query = uri.getRawQuery();
						if (!StringTools.isEmpty(query)) {
							location = new URI(location.toString() + "?"
									+ query);
						}
					} catch (URISyntaxException e) {
						// URISyntaxException is wrapped so the failure leaves through the declared
						// IOException.
						throw new IOException(e);
					}
					entry = VirtualKeyStoreEnvironment.get().createIDEntry(
							location.toString(),
							new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) certificate });
				} else {
					// The key is decrypted with the ID password, and the entry stores the key
					// itself, protected by getIdPasswordNew().
					PrivateKey key = keyResolver
							.getPrivateKey(getIdPassword());
					entry = VirtualKeyStoreEnvironment.get().createIDEntry(key,
							getIdPasswordNew(),
							new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) certificate });
				}
			} else {
				// Without copy, no password is used; the entry only records the resolver's URI of
				// the original store.
				entry = VirtualKeyStoreEnvironment.get().createIDEntry(
						keyResolver.toURI(),
						new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) certificate });
			}
			result.add(entry);
		}
		return result;
	}

	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	public void setIdPassword(Secret idPassword) {
		this.idPassword = idPassword;
	}

	public void setIdPasswordNew(Secret idPasswordNew) {
		this.idPasswordNew = idPasswordNew;
	}
}
