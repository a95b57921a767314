/*
 * Presents one trusted list entry chosen from two: the cache's own entry and a default entry built
 * from a fixed reference. Reads such as the list, derived pointers, validity and validation go to
 * whichever is current. load touches both, while update and updateFrom touch only the cache's
 * entry, and each of these clears the choice so it is made again.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.security.tl.validation.IVSTrustedList;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class TrustedListEntryDefaultProxy implements ITrustedListEntry {

	private final ITrustedListEntry impl;

	private final TrustedListDefaultEntry defaultImpl;

	/**
	 * Chosen lazily and kept until load, update or updateFrom resets it. If it is read before
	 * loading, the default entry stays chosen until then.
	 */
	private ITrustedListEntry current;

	public TrustedListEntryDefaultProxy(TrustedListReference definition,
			ITrustedListEntry impl) {
		this.impl = impl;
		this.defaultImpl = new TrustedListDefaultEntry(impl.getPointer(),
				definition);
	}

	/**
	 * Take issue dates T1 for the cache's entry and T2 for the default. The cache's entry wins if
	 * the default has no date, or if T2 is not after T1, ties included. It loses if it is
	 * unloaded, if it has no date while the default has one, or if it is older.
	 */
	protected ITrustedListEntry determineCurrent() {
		if (impl.isLoaded()) {
			Date implIssueDate = null;
			Date defaultIssueDate = null;
			if (impl.getTrustedList() != null) {
				implIssueDate = impl.getTrustedList().getDateIssued();
			}
			if (defaultImpl.getTrustedList() != null) {
				defaultIssueDate = defaultImpl.getTrustedList().getDateIssued();
			}
			// the loaded entry wins unless the default one is newer
			if (defaultIssueDate == null
					|| (implIssueDate != null && !defaultIssueDate
							.after(implIssueDate))) {
				return impl;
			}
		}
		return defaultImpl;
	}

	protected ITrustedListEntry getCurrent() {
		if (current == null) {
			current = determineCurrent();
		}
		return current;
	}

	protected TrustedListReference getDefinition() {
		return defaultImpl.getDefinition();
	}

	public List<ITrustedListPointer> getDerivedPointers() {
		return getCurrent().getDerivedPointers();
	}

	public ITrustedListEntry getImpl() {
		return impl;
	}

	public ITrustedListPointer getPointer() {
		return impl.getPointer();
	}

	public ITrustedList getTrustedList() {
		return getCurrent().getTrustedList();
	}

	public String getUrl() {
		return getDefinition().getUrl();
	}

	public boolean isLoaded() {
		return impl.isLoaded() || defaultImpl.isLoaded();
	}

	public boolean isUpdateAvailable() {
		return getCurrent().isUpdateAvailable();
	}

	public boolean isValid() {
		return getCurrent().isValid();
	}

	public void load() throws IOException {
		impl.load();
		defaultImpl.load();
		current = null;
	}

	public void update() throws IOException {
		impl.update();
		current = null;
	}

	public void updateFrom(ITrustedListEntry entry) throws IOException {
		impl.updateFrom(entry);
		current = null;
	}

	public IVSTrustedList validate() {
		return getCurrent().validate();
	}
}
