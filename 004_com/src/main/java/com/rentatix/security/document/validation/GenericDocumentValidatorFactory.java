package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * This factory that implements the default document validate functions.
 * 
 */
public class GenericDocumentValidatorFactory extends CommonDocumentValidatorFactory {

	public static final String ID = GenericDocumentValidatorFactory.class
			.getName();

	/**
	 * Create an instance of this factory
	 */
	public GenericDocumentValidatorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument<?> document, IArgs args) throws ObjectCreationException {
		// Each call creates a new validator bound to this factory and document.
		return new GenericDocumentValidator(this, document);
	}

}
