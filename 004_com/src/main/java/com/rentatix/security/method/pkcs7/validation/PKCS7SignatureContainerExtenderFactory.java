/*
 * Creates a PKCS7SignatureContainerExtender for a signature container. It attaches the document
 * that DocumentTools resolves from the "document" argument, so the extender knows which document
 * the container belongs to.
 */
package com.rentatix.security.method.pkcs7.validation;

import com.rentatix.security.app.validation.CommonSignatureContainerProcessor;
import com.rentatix.security.app.validation.CommonSignatureContainerProcessorFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class PKCS7SignatureContainerExtenderFactory extends
		CommonSignatureContainerProcessorFactory {

	/**
	 * Identifier of this factory, equal to its fully qualified class name.
	 */
	public static final String ID = PKCS7SignatureContainerExtenderFactory.class
			.getName();

	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		PKCS7SignatureContainerExtender extender = new PKCS7SignatureContainerExtender(
				this, signatureContainer);
		try {
			extender.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document"));
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		return extender;
	}

}
