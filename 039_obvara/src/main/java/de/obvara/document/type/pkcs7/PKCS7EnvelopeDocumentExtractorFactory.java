/*
 * Factory whose processors are PKCS7EnvelopeDocumentExtractor instances; each call creates a new
 * extractor bound to the given document and to this factory, independent of the args passed in.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PKCS7EnvelopeDocumentExtractorFactory extends
		CommonDocumentProcessorFactory {

	/**
	 * The identifier is the fully qualified class name.
	 */
	public static final String ID = PKCS7EnvelopeDocumentExtractorFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		return new PKCS7EnvelopeDocumentExtractor(this, doc);
	}

}
