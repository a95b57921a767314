/*
 * Factory that creates a PKCS7DocumentValidator for a document and passes itself in as the
 * validator's factory.
 */
package com.rentatix.security.method.pkcs7.validation;

import com.rentatix.security.document.validation.CommonDocumentValidatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PKCS7DocumentValidatorFactory extends
CommonDocumentValidatorFactory {
    /**
     * The args are accepted but not passed on, so every validator is configured only through the
     * factory and the document.
     */
    protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
            IArgs args) throws ObjectCreationException {
        return new PKCS7DocumentValidator(this, document);
    }

}
