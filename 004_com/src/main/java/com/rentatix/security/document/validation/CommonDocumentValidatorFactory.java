package com.rentatix.security.document.validation;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

public abstract class CommonDocumentValidatorFactory extends
		CommonDocumentProcessorFactory {

	/**
	 * The factory returns processors of this type.
	 * 
	 * @return The type of processor this factory returns
	 */
	public Class getResultType() {
		// Lets callers dispatch on validator processors rather than generic ones.
		return IDocumentValidator.class;
	}

}
