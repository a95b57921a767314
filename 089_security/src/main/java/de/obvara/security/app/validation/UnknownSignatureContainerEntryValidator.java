/*
 * Produces a placeholder result for entries that no specific validator handles. The state starts
 * as STATE_UNKNOWN, and if the entry is an UnknownSignatureEntry whose container recorded an
 * exception, the state is invalidated with that exception's message.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.UnknownSignatureContainer;
import de.obvara.security.signature.UnknownSignatureEntry;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;

public class UnknownSignatureContainerEntryValidator
		implements
		ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> {
	@Override
	public IVSSignatureContainerEntry validate(ISignatureContainerEntry entry,
			IDigest detachedDigest, IValidationParameters parameters) {
		Exception e = null;
		// Only UnknownSignatureEntry gives access to a container exception; any other entry keeps
		// the plain unknown state.
		if (entry instanceof UnknownSignatureEntry) {
			UnknownSignatureContainer container = ((UnknownSignatureEntry) entry)
					.getSignatureContainer();
			e = container.getException();
		}
		VSSignatureContainerEntry state = new VSSignatureContainerEntry(
				new DefaultValidationTarget(entry), IValidationState.STATE_UNKNOWN);
		if (e != null) {
			state.invalidate(e.getMessage());
		}
		return state;
	}
}
