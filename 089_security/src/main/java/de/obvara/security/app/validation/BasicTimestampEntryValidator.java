/*
 * Validates a timestamp entry by passing its timestamp to the timestamp validator from the current
 * ValidationContext, then wrapping the result in a new VSTimestampEntry for that entry.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.digest.IDigest;

public class BasicTimestampEntryValidator implements ITimestampEntryValidator {

	public BasicTimestampEntryValidator() {
		super();
	}

	@Override
	public IVSTimestampEntry validate(ITimestampEntry entry,
			IDigest expectedDigest, IValidationParameters validationParameters) {
		// The validator is looked up from the context on every call rather than kept in a field.
		ITimestampValidator validator = ValidationContext.get()
				.getTimestampValidator();
		IVSTimestamp state = validator.validate(entry.getTimestamp(),
				expectedDigest, validationParameters);
		VSTimestampEntry entryState = new VSTimestampEntry(entry);
		entryState.setTimestampState(state);
		return entryState;
	}

}
