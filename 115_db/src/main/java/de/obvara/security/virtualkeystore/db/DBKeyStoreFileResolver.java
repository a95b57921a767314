/*
 * Resolves a path naming a file in the database file system. The path is parsed as a URI, and the
 * part before '?' is taken as the file path. The file's content is wrapped in a ByteArrayLocator
 * and passed with the raw query to ResolverFactory. Example: "file:/certs/a.p12?x=1" gives file
 * path "/certs/a.p12" and query "x=1".
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.file.DBFileSystem;
import de.obvara.model.common.file.IDBFile;
import de.obvara.model.common.file.IDBNode;
import de.obvara.security.virtualkeystore.core.DelegatingResolver;
import de.obvara.security.virtualkeystore.core.IResolver;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

/**
 * Resolve db file keystore entries.
 */
public class DBKeyStoreFileResolver extends DelegatingResolver {

	private final EntityManager entityManager;

	public DBKeyStoreFileResolver(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public DBKeyStoreFileResolver(EntityManager entityManager, String path) {
		super(path);
		this.entityManager = entityManager;
	}

	@Override
	protected IResolver createDelegateResolver() throws IOException,
			GeneralSecurityException {
		URI localUri;
		try {
			localUri = new URI(getPath());
		} catch (URISyntaxException e) {
			// Syntax errors surface as IOException, the type this method declares.
			throw new IOException(e);
		}
		String uriString = localUri.getSchemeSpecificPart();
		// The path must contain '?'; otherwise indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		String filePath = uriString.substring(0, uriString.indexOf('?'));
		IDBNode node = DBFileSystem.get().selectByPath(getEntityManager(),filePath);
		// A missing node or a node that is not a file both fail with IOException.
		if (node != null && node.isFile()) {
			IDBFile file = (IDBFile)node;
			ILocator locator = new ByteArrayLocator(file.getContent(), file.getName());
			String query = localUri.getRawQuery();
			return ResolverFactory.create(locator, query);
		} else {
			throw new IOException("node is no file");
		}
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

}
