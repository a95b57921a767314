package com.rentatix.document.pdf;

import de.obvara.document.model.IDocument;
import de.obvara.tools.range.IRangeContext;

/**
 * A factory for {@link IRangeContext} instances.
 * 
 */
public interface IRangeContextFactory {
	/**
	 * @param document
	 *            The {@link IDocument} for the {@link IRangeContext}.
	 * @return The newly created {@link IRangeContext}.
	 */
	abstract public IRangeContext createRangeContext(IDocument document);
}
