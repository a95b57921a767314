/*
 * Shows a stored key reference as a tree leaf. On each call it rebuilds a key store ID entry from
 * the global virtual key store and reads that entry's certificate and trust flag to choose an
 * icon.
 */
package de.obvara.security.certstore.store.db.node;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certstore.library.core.ICertStoreNodeProvider;
import de.obvara.security.certstore.store.db.model.CLKey;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStore;
import de.obvara.security.virtualkeystore.db.DBKeyStoreIDEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CLKeyNode extends CLLeafNode<CLKey, DBKeyStoreIDEntry> {

	private static final Logger Log = LoggerFactory.getLogger(CLKeyNode.class);

	public CLKeyNode(ICertStoreNodeProvider nodeProvider, CLKey entry) {
		super(nodeProvider, entry);
	}

	public String getIconName() {
		// There are three outcomes: the error icon when the certificate can't be loaded, otherwise
		// a trusted or plain key icon.
		IX509Certificate cert = testCertificate();
		if (cert == null) {
			return "icons/error";
		} else {
			if (getKeyStoreEntry().isTrusted()) {
				return "icons/key_trusted";
			} else {
				return "icons/key";
			}
		}
	}
	
	@Override
	protected DBKeyStoreIDEntry getKeyStoreEntry() {
		return new DBKeyStoreIDEntry((DBKeyStore) VirtualKeyStore
				.get(), getEntry().getKeyRef());
	}

	public int getType() {
		// Always returns TYPE_KEY, without loading the certificate.
		return TYPE_KEY;
	}

}
