/*
 * Validates one container entry against an expected digest. S and T tie the accepted entry type to
 * the type of state produced.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

public interface ISignatureContainerEntryValidator<S extends ISignatureContainerEntry, T extends IVSSignatureContainerEntry> {

	public T validate(S entry, IDigest expectedDigest,
			IValidationParameters validationParameters);

}
