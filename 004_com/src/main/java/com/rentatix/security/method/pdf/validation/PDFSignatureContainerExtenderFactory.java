/*
 * Builds a PDF signature-container extender for a container. It attaches the document to work on,
 * taken from the "document" argument or else the current document.
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.security.app.validation.CommonSignatureContainerProcessor;
import com.rentatix.security.app.validation.CommonSignatureContainerProcessorFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class PDFSignatureContainerExtenderFactory extends
		CommonSignatureContainerProcessorFactory {

	public static final String ID = PDFSignatureContainerExtenderFactory.class.getName();

	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer container, IArgs args)
			throws ObjectCreationException {
		PDFSignatureContainerExtender processor = new PDFSignatureContainerExtender(
				this, container);
		try {
			// The document is set before the processor is returned. An IOException while resolving
			// it is rethrown as ObjectCreationException, so callers see a creation failure rather
			// than a processor without a document.
			processor.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document"));
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		return processor;
	}

}
