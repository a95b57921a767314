/*
 * Creates PKCS7SignatureContainerExtender processors, each bound to the document named in the
 * context.
 */
package de.obvara.security.document.type.pkcs7.validation;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessor;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * A processor factory to generate {@link PKCS7SignatureContainerExtender}
 * processors.
 */
public class PKCS7SignatureContainerExtenderFactory extends
		CommonSignatureContainerProcessorFactory {

	public static final String ID = PKCS7SignatureContainerExtenderFactory.class
			.getName();

	public PKCS7SignatureContainerExtenderFactory() {
		super();
	}

	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer signatureContainer, IArgs context)
			throws ObjectCreationException {
		PKCS7SignatureContainerExtender processor = new PKCS7SignatureContainerExtender(
				this, signatureContainer);
		try {
			// The document is taken from the "document" context entry or else from the current
			// document. An IOException is rethrown as ObjectCreationException, so callers only see
			// creation failures.
			processor.setDocument(DocumentTools.getDocumentOrCurrent(context,
					"document")); //$NON-NLS-1$
			return processor;
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
	}

}
