/*
 * Trusted list entry backed by one locator, with its URL taken from the pointer's location. update
 * downloads the list from its remote target and overwrites the locator, and updateFrom copies
 * another entry's stored data; both then call reset.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.security.tl.tools.TSLRemoteTarget;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class TrustedListEntry extends CommonTrustedListEntry implements
		ILocatorSupport {

	private final ITrustedListPointer pointer;

	private final ILocator locator;

	public TrustedListEntry(ITrustedListPointer pointer, ILocator locator) {
		this.pointer = pointer;
		this.locator = locator;
	}

	public ILocator getLocator() {
		return locator;
	}

	public ITrustedListPointer getPointer() {
		return pointer;
	}

	public String getUrl() {
		return getPointer().getLocation();
	}

	@Override
	public void update() throws IOException {
		TSLRemoteTarget.DownloadResult downloadResult = getTSLTarget()
				.download();
		LocatorTools.write(getLocator(), downloadResult.getData());
		reset();
	}

	@Override
	public void updateFrom(ITrustedListEntry entry) throws IOException {
		// Only entries that expose a locator through ILocatorSupport can be copied from, such as
		// the TrustedListEntry objects a TrustedListDirectory hands out.
		ILocator locator = null;
		if (entry instanceof ILocatorSupport) {
			locator = ((ILocatorSupport) entry).getLocator();
		}
		LocatorTools.copy(locator, getLocator());
		reset();
	}
}
