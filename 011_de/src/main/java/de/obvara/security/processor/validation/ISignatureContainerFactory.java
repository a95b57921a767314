package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.io.IOException;

/**
 * The interface to act as a factory for signature container representations
 * from different signature document formats.
 *
 */
@ServiceImplementation(DefaultSignatureContainerFactory.class)
public interface ISignatureContainerFactory {

	/**
	 * Instance of {@link IDocument} that is signed by the signature to be
	 * represented as a {@link ISignatureContainer}.
	 */
	public final static String ARG_SIGNEDDOCUMENT = "signedDocument";

	/**
	 * Create a signature container from a {@link IDocument} containing a
	 * signature.
	 *
	 * @param signatureDocument
	 *            {@link IDocument} containing the signature to create a
	 *            representation for.
	 * @param args
	 *            additional arguments to initialize the instance.
	 * @return A signature container.
	 * @throws IOException
	 *             in case of an io error.
	 */
	public ISignatureContainer createSignatureContainer(IDocument signatureDocument, IArgs args) throws IOException;

}
