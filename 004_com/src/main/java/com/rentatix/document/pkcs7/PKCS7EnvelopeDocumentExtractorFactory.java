/*
 * Factory that binds each document to a new envelope extractor, which decrypts a CMS envelope and
 * opens its content.
 */
package com.rentatix.document.pkcs7;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for the processor that extracts the decrypted document from a CMS
 * envelope.
 */
public class PKCS7EnvelopeDocumentExtractorFactory extends
		CommonDocumentProcessorFactory {

	/**
	 * The ID is the fully qualified class name, so moving or renaming the class changes it.
	 */
	public static final String ID = PKCS7EnvelopeDocumentExtractorFactory.class
			.getName();

	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		return new PKCS7EnvelopeDocumentExtractor(this, document);
	}
}
