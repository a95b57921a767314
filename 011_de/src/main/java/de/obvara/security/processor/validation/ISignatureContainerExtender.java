package de.obvara.security.processor.validation;

/**
 * A processor that takes a signature container and extends it.
 */
public interface ISignatureContainerExtender extends ISignatureContainerProcessor {

	/**
	 * Argument key for an existing container state the extender builds upon.
	 */
	public final static String ARG_SIGNATURE_CONTAINER_STATE = "signatureContainerState";

}
