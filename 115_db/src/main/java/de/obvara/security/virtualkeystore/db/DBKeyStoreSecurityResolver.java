/*
 * Resolves a certificate or a private key stored as a database entity, addressed by a path such as
 * "key:42" or "certificate:7". Both getters turn the path into an entity through lookupEntity and
 * return null when the entity is missing or of the other kind. Otherwise they hand the entity to
 * DBKeyStoreTools, which converts a certificate or decrypts a key with the configured
 * IPrivateKeyProtection.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.jpa.common.BasicPersistentObject;
import de.obvara.jpa.common.IdObject;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.Key;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.CommonResolver;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public class DBKeyStoreSecurityResolver extends CommonResolver implements
		ICertificateResolver, IPrivateKeyResolver {

	/**
	 * Chooses the entity class from the path prefix. Any other prefix gives null, and a null path
	 * fails with a NullPointerException.
	 */
	protected static Class getModelClass(String path) {
		if (path.startsWith("key:")) {
			return Key.class;
		}
		if (path.startsWith("certificate:")) {
			return Certificate.class;
		}
		return null;
	}

	public static IdObject lookupEntity(EntityManager em, String path) {
		Class<IdObject> modelClass = getModelClass(path);
		if (modelClass == null) {
			return null;
		}
		// The id is everything after the first colon, so "key:42" gives 42. Text that is not a
		// number makes parseInt throw NumberFormatException.
		int id = Integer.parseInt(path.substring(path.indexOf(':') + 1));
		return BasicPersistentObject.lookup(em, modelClass, id);
	}

	private final EntityManager entityManager;

	private final IPrivateKeyProtection privateKeyProtection;

	/**
	 * A resolver for accessing certificates and keys inside a database.
	 */
	public DBKeyStoreSecurityResolver(EntityManager entityManager,
			IPrivateKeyProtection privateKeyProtection) {
		super();
		this.entityManager = entityManager;
		this.privateKeyProtection = privateKeyProtection;
	}

	public DBKeyStoreSecurityResolver(EntityManager entityManager,
			IPrivateKeyProtection privateKeyProtection, String path) {
		super(path);
		this.entityManager = entityManager;
		this.privateKeyProtection = privateKeyProtection;
	}

	public synchronized IX509Certificate getCertificate()
			throws IOException, GeneralSecurityException {
		IdObject entity = lookupEntity(getEntityManager(), getPath());
		// Wrong entity type
		if (!(entity instanceof Certificate)) {
			return null;
		}
		Certificate dbCertificate = (Certificate) entity;
		try {
			return DBKeyStoreTools.getX509Certificate(dbCertificate);
		} catch (ConversionException e) {
			// If ExceptionTools finds a GeneralSecurityException for the conversion error, that
			// exception is rethrown as is, so callers see the original security error. Any other
			// conversion error is wrapped in a new GeneralSecurityException.
			GeneralSecurityException gse = ExceptionTools
					.getFromChain(e, GeneralSecurityException.class);
			if (gse != null) {
				throw gse;
			}
			throw new GeneralSecurityException(e);
		}
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException,
			GeneralSecurityException {
		IdObject entity = lookupEntity(getEntityManager(), getPath());
		// Wrong entity type
		if (!(entity instanceof Key)) {
			return null;
		}
		Key dbKey = (Key) entity;
		// Decryption is left to the protection scheme held by this resolver, and its exceptions
		// pass through unchanged.
		return DBKeyStoreTools.getPrivateKey(dbKey, password,
				getPrivateKeyProtection());
	}

	public IPrivateKeyProtection getPrivateKeyProtection() {
		return this.privateKeyProtection;
	}

}
