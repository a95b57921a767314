/*
 * Fixes the generic entry validator to ISignatureEntry inputs and IVSSignatureEntry states.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

public interface ISignatureEntryValidator
		extends
		ISignatureContainerEntryValidator<ISignatureEntry, IVSSignatureEntry> {
}
