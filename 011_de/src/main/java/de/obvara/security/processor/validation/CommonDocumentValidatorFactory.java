/*
 * Abstract document processor factory whose products are declared as IDocumentValidator;
 * subclasses supply the actual creation.
 */
package de.obvara.security.processor.validation;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

public abstract class CommonDocumentValidatorFactory extends CommonDocumentProcessorFactory {

	@Override
	public Class getResultType() {
		return IDocumentValidator.class;
	}

}
