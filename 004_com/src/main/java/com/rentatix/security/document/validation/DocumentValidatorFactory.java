package com.rentatix.security.document.validation;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

/**
 * This factory provides access to a DocumentProcess that implements the Method
 * 
 * Validator
 * 
 * 
 */
public class DocumentValidatorFactory extends DocumentDispatchingFactory {

	public static final String ID = DocumentValidatorFactory.class.getName();

	public static final String METHOD_VALIDATOR = "Validator";

	/**
	 * Create an instance of this factory
	 */
	public DocumentValidatorFactory() {
		super();
	}

	@Override
	protected String getMethodName() {
		// The dispatching base resolves the concrete factory by this method name per document
		// type.
		return METHOD_VALIDATOR;
	}

}
