/*
 * Factory that creates a DocumentValidationDataExtender for each document it is asked to process.
 * ID is the class name, for lookups by identifier.
 */
package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DocumentValidationDataExtenderFactory extends
		CommonDocumentProcessorFactory {

	public static final String ID = DocumentValidationDataExtenderFactory.class
			.getName();

	/**
	 * Create an instance of this factory
	 */
	public DocumentValidationDataExtenderFactory() {
		super();
	}

	/**
	 * Implement DocumentProcessFactory processor creation
	 */
	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument<?> document,
			IArgs args) throws ObjectCreationException {
		// The args parameter is not passed on to the processor at creation time.
		return new DocumentValidationDataExtender(this, document);
	}

}
