/*
 * Entry point for "db" URIs; it picks a delegate resolver from the path prefix. "key:" and
 * "certificate:" go to DBKeyStoreSecurityResolver with the private key protection, and "file:"
 * goes to DBKeyStoreFileResolver; any other prefix gives null. The entity manager is passed
 * through to whichever delegate is chosen.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.security.virtualkeystore.core.DelegatingResolver;
import de.obvara.security.virtualkeystore.core.IResolver;

import jakarta.persistence.EntityManager;

import java.net.URI;

/**
 * Resolve db keystore entries.
 */
public class DBKeyStoreResolver extends DelegatingResolver {

	public static final String SCHEME = "db";

	public static boolean supports(URI uri) {
		// The comparison is case-sensitive, and a URI without a scheme returns false.
		return SCHEME.equals(uri.getScheme());
	}

	private final EntityManager entityManager;
	private final IPrivateKeyProtection privateKeyProtection;

	public DBKeyStoreResolver(EntityManager entityManager,
			IPrivateKeyProtection privateKeyProtection) {
		this.entityManager = entityManager;
		this.privateKeyProtection = privateKeyProtection;
	}

	public DBKeyStoreResolver(EntityManager entityManager,
			IPrivateKeyProtection privateKeyProtection, String path) {
		super(path);
		this.entityManager = entityManager;
		this.privateKeyProtection = privateKeyProtection;
	}

	@Override
	protected IResolver createDelegateResolver() {
		// The whole path is handed to the delegate, which parses it again. For example,
		// "file:/a.p12?x=1" reaches the file resolver unchanged.
		if (getPath().startsWith("key:")
				|| getPath().startsWith("certificate:")) {
			return new DBKeyStoreSecurityResolver(getEntityManager(),
					getPrivateKeyProtection(), getPath());
		} else if (getPath().startsWith("file:")) {
			return new DBKeyStoreFileResolver(getEntityManager(), getPath());
		}
		return null;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public IPrivateKeyProtection getPrivateKeyProtection() {
		return privateKeyProtection;
	}

}
