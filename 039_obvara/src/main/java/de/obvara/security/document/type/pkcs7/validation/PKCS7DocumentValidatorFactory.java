/*
 * Creates a PKCS7DocumentValidator for each requested document.
 */
package de.obvara.security.document.type.pkcs7.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.processor.validation.CommonDocumentValidatorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A processor factory to generate
 * {@link de.obvara.security.document.type.pkcs7.validation.PKCS7DocumentValidator}
 * processors.
 */
public class PKCS7DocumentValidatorFactory extends
		CommonDocumentValidatorFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		// The args are not used, and the document is passed on without any type check.
		return new PKCS7DocumentValidator(this, doc);
	}

}
