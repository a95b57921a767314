package de.obvara.security.processor.validation;

import de.obvara.processor.model.IProcessor;

/**
 * Root for processors that work on {@link ISignatureContainer} instances.
 */
public interface ISignatureContainerProcessor extends IProcessor {

	/**
	 * Argument key for the signature container to be processed, shared by validators and
	 * extenders.
	 */
	public final static String ARG_SIGNATURE_CONTAINER = "signatureContainer";

}
