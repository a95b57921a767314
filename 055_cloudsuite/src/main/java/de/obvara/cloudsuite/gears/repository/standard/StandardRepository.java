/*
 * Repository whose items come from an injected IRepositoryDao. init requires the DAO, clears it
 * and loads the root folder, then registers this repository for the "repo" scheme when the global
 * LocatorFactory is scheme-based. lookupItem resolves slash- or backslash-separated paths starting
 * at that root folder.
 */
package de.obvara.cloudsuite.gears.repository.standard;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.api.IRepositoryDao;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.tools.exception.InitializationException;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.SchemeBasedLocatorFactory;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;

public class StandardRepository implements IRepository {
	private IRepositoryDao repositoryDao;

	private RepositoryFolder rootFolder;

	public StandardRepository() {
	}

	@Override
	public void clear() throws IOException {
		// Clears the store through the DAO, then replaces the cached rootFolder with the one the
		// DAO reports after clearing.
		getRepositoryDao().clear(this);
		rootFolder = getRepositoryDao().getRootFolder(this);
	}

	public void deleteDocument(RepositoryItem item) {
	}

	public void deleteFolder(RepositoryFolder folder) {
	}

	@Override
	public IRepositoryDao getRepositoryDao() {
		return repositoryDao;
	}

	@Override
	public RepositoryFolder getRootFolder() {
		return rootFolder;
	}

	@Override
	public URI getURI() {
		return URI.create("repo://main/");
	}

	@PostConstruct
	public void init() {
		if (getRepositoryDao() == null) {
			throw new IllegalArgumentException("dao missing");
		}
		try {
			clear();
		} catch (IOException e) {
			throw new InitializationException(e);
		}
		// Registration happens only for a scheme-based factory; otherwise repo: locations are not
		// routed to this repository.
		if (LocatorFactory.get() instanceof SchemeBasedLocatorFactory) {
			StandardRepositoryLocatorFactory repoLocatorFactory = new StandardRepositoryLocatorFactory(this);
			((SchemeBasedLocatorFactory) LocatorFactory.get()).registerLocatorFactory("repo", repoLocatorFactory);
		}

	}

	/**
	 * Lookup an item using a path. A path is a set of '/' or '\' separated
	 * names that describe the location of a folder or a document, starting at
	 * the root folder. A leading '/' is ignored, empty segments are rejected.
	 * 
	 * @param repoPath
	 *            The path of the item.
	 * @return The repository item located by the path {@code repoPath}.
	 * @throws IOException
	 */
	@Override
	public RepositoryItem lookupItem(String repoPath) throws IOException {
		String myRepoPath = repoPath;
		// Only one leading slash is stripped: "//a" becomes "/a", which splits into an empty first
		// segment and is rejected.
		if (myRepoPath.startsWith("/")) {
			myRepoPath = myRepoPath.substring(1);
		}
		RepositoryItem currentItem = getRootFolder();

		// An empty path, or just "/", names the root folder.
		if (StringTools.isEmpty(myRepoPath)) {
			return currentItem;
		}
		// split drops trailing empty strings, so "docs/" yields just "docs", while "docs//a" keeps
		// an empty middle segment and fails below.
		String[] segments = myRepoPath.split("[/\\\\]");
		Iterator<String> itSegments = Arrays.asList(segments).iterator();
		while (itSegments.hasNext()) {
			String segment = itSegments.next();
			if (StringTools.isEmpty(segment)) {
				throw new IOException("invalid emtpy segment");
			} else {
				RepositoryItem item = ((RepositoryFolder) currentItem).getItem(segment);
				// A document may only be the last segment: "a.txt/x" ends with
				// FileNotFoundException, while "docs/a.txt" returns the document.
				if (item.isDocument() && itSegments.hasNext()) {
					throw new FileNotFoundException("item not found " + myRepoPath);
				}
				currentItem = item;
			}
		}
		return currentItem;
	}

	public void setRepositoryDao(IRepositoryDao repositoryDao) {
		this.repositoryDao = repositoryDao;
	}
}
