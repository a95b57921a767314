/*
 * Dispatching factory that picks a document validator by document, using the method name Validator
 * for the dispatch; its id is the class name.
 */
package de.obvara.security.processor.validation;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

public class DocumentValidatorFactory extends DocumentDispatchingFactory {

	public static final String METHOD_VALIDATOR = "Validator";

	public static final String ID = DocumentValidatorFactory.class.getName();

	public DocumentValidatorFactory() {
	}

	@Override
	protected String getMethodName() {
		return METHOD_VALIDATOR;
	}

}
