/*
 * Factory whose processors wrap the given document with no behavior of their own.
 */
package de.obvara.processor.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;

/**
 * A null implementation of a {@link CommonDocumentProcessorFactory}.
 * 
 */
public class NullDocumentProcessorFactory extends
		CommonDocumentProcessorFactory {

	/**
	 * The fully qualified class name serves as the factory identifier.
	 */
	public static final String ID = NullDocumentProcessorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument aDocument, IArgs theArgs) {
		// The document reaching here was already checked non-null by basicCreateInstance.
		return new NullDocumentProcessor(this, aDocument);
	}
}
