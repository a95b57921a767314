package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

/**
 * Marked for lookup through the service locator; VirtualKeyStore.get() returns the registered
 * implementation.
 */
@ServiceImplementation
public interface IVirtualKeyStore extends IVirtualKeyStoreEntryFactory {

	/**
	 * Entries are keyed by alias; getEntry, containsAlias and removeEntry all take that alias.
	 */
	public void addEntry(IVirtualKeyStoreEntry entry);

	public boolean containsAlias(String alias);

	public Iterator<IVirtualKeyStoreEntry> entryIterator();

	public IVirtualKeyStoreEntry getEntry(String alias);

	public void removeEntry(String alias);

	public int size();

	/**
	 * Store a copy of the current state of the virtual key store.
	 * 
	 * @param locator
	 * 
	 * @return The URI of the copy of the virtual key store.
	 * @throws IOException
	 */
	public URI storeCopy(ILocator locator) throws IOException;
}
