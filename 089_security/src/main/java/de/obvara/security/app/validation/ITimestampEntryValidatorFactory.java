/*
 * Specializes the entry validator factory for timestamp entries; the covariant createValidator
 * override returns an ITimestampEntryValidator, so callers need no cast.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.functor.IArgs;

public interface ITimestampEntryValidatorFactory
		extends
		ISignatureContainerEntryValidatorFactory<ITimestampEntry, IVSTimestampEntry> {
	@Override
	ITimestampEntryValidator createValidator(ITimestampEntry container,
			IArgs args);
}
