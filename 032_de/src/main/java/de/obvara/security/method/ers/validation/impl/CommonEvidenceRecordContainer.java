/*
 * Wraps an evidence record as a signature container that holds a single entry, which the subclass
 * builds through createEntry while the container is constructed. getEntries exposes that entry in
 * a read-only one-element list. getLocator builds an in-memory locator from the record's encoding
 * on first use, unless setLocator has already supplied one.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public abstract class CommonEvidenceRecordContainer extends AbstractSignatureContainer {
	private static final ILogger Log = PACKAGE.Log;

	private ILocator locator;

	private IEvidenceRecordEntry entry;

	protected CommonEvidenceRecordContainer(IEvidenceRecord impl) {
		super(impl);
		// createEntry runs inside this constructor, before the subclass's constructor body and
		// field initializers have run, so an override may rely only on the impl argument.
		this.entry = createEntry(impl);
	}

	protected abstract IEvidenceRecordEntry createEntry(IEvidenceRecord impl);

	@Override
	public List<? extends ISignatureContainerEntry> getEntries() {
		IEvidenceRecordEntry entry = getEntry();
		return Collections
				.unmodifiableList(ListTools
						.with(entry));
	}

	public IEvidenceRecordEntry getEntry() {
		return entry;
	}

	@Override
	public IEvidenceRecord getImpl() {
		return (IEvidenceRecord) super.getImpl();
	}

	@Override
	public ILocator getLocator() {
		if (locator == null) {
			try {
				locator = new ByteArrayLocator(
						getImpl().getEncoded(), "embedded", "ers");
			} catch (IOException e) {
				// If encoding fails, the warning is logged and null is returned. Because locator
				// stays null, the next call tries the encoding again.
				Log.log(Level.WARN , e.getMessage(), e);
			}
		}
		return locator;
	}

	/**
	 * Returns {@code true}
	 */
	@Override
	public boolean isDetached() {
		return true;
	}

	public void setLocator(ILocator value) {
		this.locator = value;
	}

}
