/*
 * Base class for keystore entries that belong to a DBKeyStore; it holds the owning store and
 * leaves the database entity to subclasses through getDBCertificate. Entries always report
 * untrusted and have no certificate resolver. Alias and trust setters do nothing, so the alias
 * comes only from the subclass.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;

/**
 * An abstract super class for keystore entries bound to a {@link DBKeyStore}.
 */
public abstract class DBKeyStoreEntry implements IVirtualKeyStoreEntry {

	private final DBKeyStore store;

	protected DBKeyStoreEntry(DBKeyStore store) {
		super();
		this.store = store;
	}

	@Override
	public ICertificateResolver getCertificateResolver() {
		return null;
	}

	protected abstract Certificate getDBCertificate();

	@Override
	public DBKeyStore getStore() {
		return store;
	}

	@Override
	public boolean isTrusted() {
		return false;
	}

	@Override
	public void setAlias(String alias) {
		// ignored
	}

	@Override
	public void setTrusted(boolean trusted) {
		// ignored
	}

}
