/*
 * Fixes the generic entry validator to timestamp entries, whose validation yields an
 * IVSTimestampEntry state.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSTimestampEntry;

public interface ITimestampEntryValidator
		extends
		ISignatureContainerEntryValidator<ITimestampEntry, IVSTimestampEntry> {
}
