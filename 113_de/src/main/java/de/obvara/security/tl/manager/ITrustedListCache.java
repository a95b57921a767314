/*
 * Contract for a store of trusted-list entries: look entries up by pointer, list them all, and
 * back up, clear or restore them as a whole or one at a time.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedListPointer;

import java.io.IOException;
import java.util.List;

public interface ITrustedListCache {

	public void backup() throws IOException;

	void clear() throws IOException;

	public List<ITrustedListEntry> getEntries();

	public ITrustedListEntry getEntry(ITrustedListPointer pointer);

	public void restore() throws IOException;

	public void restore(ITrustedListEntry entry) throws IOException;

}
