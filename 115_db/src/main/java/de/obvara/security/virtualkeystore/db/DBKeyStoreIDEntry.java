/*
 * Keystore entry for one KeyRef row, addressed by the alias "key_" followed by the row id. lookup
 * turns an alias back into an entry. The certificate and private key are read from the KeyRef's
 * certificate through DBKeyStoreTools, using the owning store's entity manager and private key
 * protection.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * The keystore entry implementation for keys stored in a {@link DBKeyStore}.
 */
public class DBKeyStoreIDEntry extends DBKeyStoreEntry implements
		IVirtualKeyStoreIDEntry {

	/**
	 * The prefix used to build the aliases of this entry instances.
	 */
	public static final String ALIAS_PREFIX = "key_";

	/**
	 * Aliases without the prefix give null. For example, "key_42" parses id 42 and returns null
	 * when no KeyRef has that id. A non-numeric suffix such as "key_x" throws
	 * NumberFormatException.
	 */
	public static DBKeyStoreIDEntry lookup(DBKeyStore keyStore, String alias) {
		if (!alias.startsWith(ALIAS_PREFIX)) {
			return null;
		}
		if (alias.startsWith(ALIAS_PREFIX)) {
			int id = Integer.parseInt(alias.substring(ALIAS_PREFIX.length()));
			KeyRef keyRef = KeyRef.lookup(keyStore.getEntityManager(),
					KeyRef.class, id);
			if (keyRef == null) {
				return null;
			}
			return new DBKeyStoreIDEntry(keyStore, keyRef);
		}
		return null;
	}

	private KeyRef dbKeyRef;

	public DBKeyStoreIDEntry(DBKeyStore store, KeyRef keyRef) {
		super(store);
		this.dbKeyRef = keyRef;
	}

	@Override
	public boolean canExportKey() {
		return true;
	}

	@Override
	public String getAlias() {
		// Produces the form that lookup parses, so getAlias and lookup round-trip.
		return ALIAS_PREFIX + String.valueOf(getDbKeyRef().getId());
	}

	@Override
	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		try {
			// Conversion failures are rethrown as GeneralSecurityException with the original as
			// the cause.
			return DBKeyStoreTools.getX509Certificate(getDbKeyRef().getCertificate());
		} catch (ConversionException e) {
			throw new GeneralSecurityException(e);
		}
	}

	@Override
	protected Certificate getDBCertificate() {
		return getDbKeyRef().getCertificate();
	}

	public KeyRef getDbKeyRef() {
		return dbKeyRef;
	}

	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException,
			GeneralSecurityException {
		// canExportKey returns true in this class, so this check throws only in subclasses that
		// override it.
		if (!canExportKey()) {
			throw new IllegalStateException("No key available.");
		}
		// Decryption uses the password together with the store's protection scheme.
		return DBKeyStoreTools.getPrivateKey(getStore().getEntityManager(),
				getDbKeyRef(), password, getStore().getPrivateKeyProtection());
	}

	@Override
	public IPrivateKeyResolver getPrivateKeyResolver() {
		return null;
	}

}
