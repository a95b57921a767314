/*
 * Resolves locations for the "repo" scheme: the location is parsed as a URI, only its path is used
 * to look up the item in the repository, and that item's own locator is returned.
 */
package de.obvara.cloudsuite.gears.repository.standard;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.locator.CommonLocatorFactory;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.net.URI;

public class StandardRepositoryLocatorFactory extends CommonLocatorFactory {
	private final IRepository repository;

	public StandardRepositoryLocatorFactory(IRepository repository) {
		super();
		this.repository = repository;
	}

	protected ILocator basicCreateLocator(String location) throws IOException {
		URI uri = URI.create(location);
		String path = uri.getPath();
		return getRepository().lookupItem(path).getLocator();
	}

	public IRepository getRepository() {
		return repository;
	}
}
