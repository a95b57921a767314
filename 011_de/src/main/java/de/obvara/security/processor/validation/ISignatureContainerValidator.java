package de.obvara.security.processor.validation;

/**
 * A validator that takes a signature container and creates a
 * {@linkplain ISignatureContainerState}.
 */
public interface ISignatureContainerValidator extends ISignatureContainerProcessor {

}
