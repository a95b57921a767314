/*
 * createDelegateResolver picks the resolver to delegate to for a URI-style path. Paths that
 * DBKeyStoreResolver supports go to the database. All others are read as a file URI with an
 * optional query and handed to ResolverFactory.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.security.virtualkeystore.core.DelegatingResolver;
import de.obvara.security.virtualkeystore.core.IResolver;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class URIResolver extends DelegatingResolver {

	private final EntityManager entityManager;

	private final IPrivateKeyProtection privateKeyProtection;

	public URIResolver(EntityManager entityManager,
			IPrivateKeyProtection privateKeyProtection) {
		this.entityManager = entityManager;
		this.privateKeyProtection = privateKeyProtection;
	}

	public URIResolver(EntityManager entityManager,
			IPrivateKeyProtection privateKeyProtection, ILocator locator) {
		super(locator);
		this.entityManager = entityManager;
		this.privateKeyProtection = privateKeyProtection;
	}

	public URIResolver(EntityManager entityManager,
			IPrivateKeyProtection privateKeyProtection, String path) {
		super(path);
		this.entityManager = entityManager;
		this.privateKeyProtection = privateKeyProtection;
	}

	protected IResolver createDelegateResolver() {
		String uriString = this.getPath();
		String query = null;
		URI fileUri;
		try {
			URI uri = new URI(uriString);
			// For a supported URI the scheme and its colon are stripped, so "db:key:42" with
			// scheme "db" passes "key:42".
			if (DBKeyStoreResolver.supports(uri)) {
				return new DBKeyStoreResolver(getEntityManager(),
						getPrivateKeyProtection(), uri.toString().substring(
								uri.getScheme().length() + 1));
			}
			// The query is cut from the string before the file URI is built, because new File
			// rejects a URI with a query. For example, "file:/keys/store.p12?alias=a" gives the
			// file URI "file:/keys/store.p12" and the raw query "alias=a".
			int queryIndex = uriString.indexOf('?');
			fileUri = new URI(queryIndex < 0 ? uriString : uriString
					.substring(0, queryIndex));
			query = uri.getRawQuery();
		} catch (URISyntaxException e) {
			// A malformed URI is reported as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException("uri: " + e);
		}
		File file = new File(fileUri);
		ILocator locator = new FileLocator(file);
		return ResolverFactory.create(locator, query);
	}

	public EntityManager getEntityManager() {
		return this.entityManager;
	}

	public IPrivateKeyProtection getPrivateKeyProtection() {
		return this.privateKeyProtection;
	}

	/**
	 * Get the resolver spec.
	 * 
	 * @return The resolver spec
	 */
	public String toURI() {
		return getPath();
	}
}
