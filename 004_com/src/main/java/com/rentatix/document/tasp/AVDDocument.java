/*
 * Document wrapper around an ArchiveValidationData evidence record, with two setters that only
 * delegate to the base class.
 */
package com.rentatix.document.tasp;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.tasp.ArchiveValidationData;
import de.obvara.tools.locator.ILocator;

public class AVDDocument extends CommonDocument<ArchiveValidationData> {

	protected AVDDocument(IDocumentType type, ILocator locator,	ArchiveValidationData impl) {
		super(type, locator, impl);
	}

	/**
	 * Returns the same object as getImpl, under a name that states what the implementation holds.
	 */
	public ArchiveValidationData getEvidenceRecord() {
		return getImpl();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setChanged(boolean changed) {
		super.setChanged(changed);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLocator(ILocator locator) {
		super.setLocator(locator);
	}

}
