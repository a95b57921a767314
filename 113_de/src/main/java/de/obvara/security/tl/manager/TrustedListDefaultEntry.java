/*
 * Wraps a fixed trusted list given by a TrustedListReference, taking its URL and locator from that
 * reference. update and updateFrom do nothing, so an updater pass never changes its content.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public class TrustedListDefaultEntry extends CommonTrustedListEntry {

	private final TrustedListReference definition;

	private final ITrustedListPointer pointer;

	public TrustedListDefaultEntry(ITrustedListPointer pointer,
			TrustedListReference definition) {
		super();
		this.definition = definition;
		this.pointer = pointer;
	}

	public TrustedListReference getDefinition() {
		return definition;
	}

	protected ILocator getLocator() {
		return getDefinition().getLocator();
	}

	public ITrustedListPointer getPointer() {
		return pointer;
	}

	public String getUrl() {
		return getDefinition().getUrl();
	}

	@Override
	public void update() throws IOException {
		// default entries are not updated
	}

	@Override
	public void updateFrom(ITrustedListEntry entry) throws IOException {
		// default entries are not updated
	}
}
