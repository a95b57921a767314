/*
 * Turns a stored certificate row into a tree leaf. On each call it rebuilds a key store
 * certificate entry from the global virtual key store, then reads that entry's certificate and
 * trust flag to choose an icon and a type code.
 */
package de.obvara.security.certstore.store.db.node;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.security.certstore.store.db.model.CLCertificate;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStoreCertificateEntry;

public class CLCertificateNode extends CLLeafNode<CLCertificate, DBKeyStoreCertificateEntry> {

	protected CLCertificateNode(ICertStoreNodeProvider nodeProvider,
			CLCertificate entry) {
		super(nodeProvider, entry);
	}

	/**
	 * Picks one of five icons: error when the certificate can't be loaded, otherwise attribute
	 * certificate or plain certificate, each with a trusted variant.
	 */
	public String getIconName() {
		IX509Certificate cert = testCertificate();
		if (cert == null) {
			return "icons/error";
		} else if (cert instanceof IX509AttributeCertificate) {
			if (getKeyStoreEntry().isTrusted()) {
				return "icons/attrcert_trusted";
			} else {
				return "icons/attrcert";
			}
		} else {
			if (getKeyStoreEntry().isTrusted()) {
				return "icons/certificate_trusted";
			} else {
				return "icons/certificate";
			}
		}
	}
	
	@Override
	protected DBKeyStoreCertificateEntry getKeyStoreEntry() {
		// A new entry is built on every call, so trust is read fresh each time; the global key
		// store must be a DBKeyStore for the cast to succeed.
		return new DBKeyStoreCertificateEntry((DBKeyStore) VirtualKeyStore
				.get(), getEntry().getCertificate());
	}

	/**
	 * An unloadable certificate comes back as null and matches neither check, so it yields
	 * TYPE_UNKNOWN, as does any exception thrown while loading.
	 */
	public int getType() {
		try {
			IX509Certificate certificate = getCertificate();
			if (certificate instanceof IX509AttributeCertificate) {
				return TYPE_ATTRIBUTECERTIFICATE;
			}
			if (certificate instanceof IX509PublicKeyCertificate) {
				return TYPE_KEYCERTIFICATE;
			}
		} catch (Exception e) {
		}
		return TYPE_UNKNOWN;
	}

}
