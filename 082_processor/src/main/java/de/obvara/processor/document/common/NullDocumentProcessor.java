package de.obvara.processor.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;

/**
 * A null implementation of an {@link IDocumentProcessor}.
 * 
 */
public class NullDocumentProcessor extends CommonDocumentProcessor {

	/**
	 * This adds no behaviour beyond CommonDocumentProcessor.
	 */
	public NullDocumentProcessor(IFactory aFactory, IDocument aDocument) {
		super(aFactory, aDocument);
	}
}
