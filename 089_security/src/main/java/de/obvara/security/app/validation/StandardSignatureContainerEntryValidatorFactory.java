/*
 * Picks a validator for a signature container entry by trying, in order, a factory the entry
 * adapts to, a validator it adapts to, and finally a type-based default. The default sends
 * signature entries to the validator of the current ValidationContext and timestamp entries to
 * BasicTimestampEntryValidatorFactory. Anything else, or a null from either source, ends in a new
 * UnknownSignatureContainerEntryValidator, so the default never yields null.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;

public class StandardSignatureContainerEntryValidatorFactory implements
		ISignatureContainerEntryValidatorFactory {
	@Override
	public ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> createValidator(
			ISignatureContainerEntry entry, IArgs args) {
		ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> validator = null;
		// An adapted factory takes precedence over an adapted validator; if that factory returns
		// null, the default below still applies.
		ISignatureContainerEntryValidatorFactory validatorFactory = AdapterTools
				.getAdapter(entry,
						ISignatureContainerEntryValidatorFactory.class, null);
		if (validatorFactory == null) {
			validator = AdapterTools
					.getAdapter(entry,
							ISignatureContainerEntryValidator.class, null);
		} else {
			validator = validatorFactory.createValidator(entry, args);
		}
		if (validator == null) {
			validator = defaultValidator(entry, args);
		}
		return validator;
	}

	protected ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> defaultValidator(
			ISignatureContainerEntry entry, IArgs args) {
		// Raw type so the signature-entry and timestamp-entry validators, whose generic parameters
		// differ, can share one variable.
		ISignatureContainerEntryValidator validator = null;
		if (entry instanceof ISignatureEntry) {
			// Uses the signature entry validator of the context that ValidationContext.get()
			// returns.
			validator = ValidationContext.get().getSignatureEntryValidator();
		} else if (entry instanceof ITimestampEntry) {
			validator = BasicTimestampEntryValidatorFactory.get()
					.createValidator((ITimestampEntry) entry, args);
		}
		// Reached for entries of neither type, or when the chosen source yields null.
		if (validator == null) {
			validator = new UnknownSignatureContainerEntryValidator();
		}
		return validator;
	}
}
