/*
 * Produces a validation state for a container whose entries are checked against the expected
 * digest. BasicSignatureContainerValidator does this entry by entry, using the validator from the
 * ValidationContext.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

/**
 * A component for validating a container based signature.
 */
public interface ISignatureContainerValidator {

	public IVSSignatureContainer validate(
			ISignatureContainer<? extends ISignatureContainerEntry> signatureContainer,
			IDigest expectedDigest, IValidationParameters validationParameters);

}
