/*
 * Presents one Certificate row as a keystore certificate entry whose alias is "certificate_"
 * followed by the row id. The static lookup reverses that mapping: it parses the id out of an
 * alias and loads the row through the store's entity manager. Entries keep a reference to the row
 * and convert it to an X509 certificate only on request.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreCertificateEntry;
import de.obvara.tools.converter.ConversionException;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class DBKeyStoreCertificateEntry extends DBKeyStoreEntry implements IVirtualKeyStoreCertificateEntry {

	final static private String ALIAS_PREFIX = "certificate_";

	/**
	 * Lookup the entry with alias from entityManager.
	 * 
	 * @param keyStore
	 * @param alias
	 * @return The entry with the given alias or <code>null</code>.
	 */
	public static DBKeyStoreCertificateEntry lookup(DBKeyStore keyStore, String alias) {
		// For example, "certificate_42" looks up row 42 and gives null if no such row exists. A
		// suffix that is not a number throws NumberFormatException, and a null alias throws
		// NullPointerException.
		if (alias.startsWith(ALIAS_PREFIX)) {
			int id = Integer.parseInt(alias.substring(ALIAS_PREFIX.length()));
			Certificate certificate = Certificate.lookup(keyStore.getEntityManager(), Certificate.class, id);
			if (certificate == null) {
				return null;
			}
			return new DBKeyStoreCertificateEntry(keyStore, certificate);
		}
		return null;
	}

	private Certificate dbCertificate;

	public DBKeyStoreCertificateEntry(DBKeyStore store, Certificate dbCertificate) {
		super(store);
		this.dbCertificate = dbCertificate;
	}

	public String getAlias() {
		return ALIAS_PREFIX + getDBCertificate().getId();
	}

	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		try {
			// A ConversionException is rethrown as GeneralSecurityException, so callers see only
			// the exceptions this method declares.
			return DBKeyStoreTools.getX509Certificate(getDBCertificate());
		} catch (ConversionException e) {
			throw new GeneralSecurityException(e);
		}
	}

	@Override
	public Certificate getDBCertificate() {
		return dbCertificate;
	}

}
