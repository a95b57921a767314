package com.rentatix.document.batch;

import de.obvara.batch.kernel.Batch;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

/**
 * A document holding a batch (a job run over many documents) as its implementation.
 */
public class BatchDocument extends CommonDocument<Batch> {

	/**
	 * Protected, so documents are made through BatchDocumentType, which sets the locator on the
	 * batch first.
	 */
	protected BatchDocument(IDocumentType type, ILocator locator, Batch batch) {
		super(type, locator, batch);
	}

}
