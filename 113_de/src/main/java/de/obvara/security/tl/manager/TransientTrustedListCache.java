/*
 * Keeps trusted list entries in memory only, keyed by pointer location. addEntry builds a default
 * entry from a pointer and a locator, and getEntry returns null for any location that was never
 * added.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransientTrustedListCache implements ITrustedListCache {

	private Map<String, ITrustedListEntry> content = new HashMap<String, ITrustedListEntry>();

	public TransientTrustedListCache() {
		super();
	}

	public ITrustedListEntry addEntry(ITrustedListPointer pointer,
			ILocator locator) {
		TrustedListDefaultEntry entry = new TrustedListDefaultEntry(pointer,
				new TrustedListReference(pointer.getLocation(), locator));
		// A second entry for the same location replaces the first.
		content.put(pointer.getLocation(), entry);
		return entry;
	}

	/**
	 * Backup, clear and both restores always throw, so an updater's apply pass that calls them
	 * fails on this cache.
	 */
	public void backup() throws IOException {
		throw new IOException("not supported");
	}

	public void clear() throws IOException {
		throw new IOException("not supported");
	}

	public List<ITrustedListEntry> getEntries() {
		return new ArrayList<ITrustedListEntry>(content.values());
	}

	public ITrustedListEntry getEntry(ITrustedListPointer pointer) {
		return content.get(pointer.getLocation());
	}

	public void restore() throws IOException {
		throw new IOException("not supported");
	}

	public void restore(ITrustedListEntry entry) throws IOException {
		throw new IOException("not supported");
	}
}
