/*
 * Chooses a validator for a signature container: a factory the container adapts to comes first,
 * then a validator it adapts to, and when both give nothing, a shared fallback. The fallback
 * checks nothing. It builds a container state of STATE_UNKNOWN and adds an unknown state for each
 * signature or timestamp entry, so callers still receive a result for the container and those
 * entries.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

public class StandardSignatureContainerValidatorFactory implements
		ISignatureContainerValidatorFactory {
	// marks the container and all its entries with validation state 2
	private static final ISignatureContainerValidator UNAVAILABLE_VALIDATOR = new ISignatureContainerValidator() {
		@Override
		public IVSSignatureContainer validate(
				ISignatureContainer<?> signatureContainer, IDigest digest,
				IValidationParameters parameters) {
			VSSignatureContainer state = new VSSignatureContainer(
					signatureContainer, IValidationState.STATE_UNKNOWN);
			// Entries are read as Object and cast to ISignatureContainerEntry; entries that are
			// neither signature nor timestamp entries get no state at all.
			for (Object element : signatureContainer.getEntries()) {
				ISignatureContainerEntry entry = (ISignatureContainerEntry) element;
				if (entry instanceof ISignatureEntry) {
					VSSignatureEntry entryState = new VSSignatureEntry(
							(ISignatureEntry) entry, IValidationState.STATE_UNKNOWN);
					state.addEntryState(entryState);
				} else if (entry instanceof ITimestampEntry) {
					ITimestampEntry timestampEntry = (ITimestampEntry) entry;
					VSTimestampEntry entryState = new VSTimestampEntry(
							timestampEntry, IValidationState.STATE_UNKNOWN);
					// A timestamp entry also receives an unknown state for its timestamp, attached
					// before the entry state is added to the container state.
					VSTimestamp timestampState = new VSTimestamp(
							timestampEntry.getTimestamp(), IValidationState.STATE_UNKNOWN);
					entryState.setTimestampState(timestampState);
					state.addEntryState(entryState);
				}
			}
			return state;
		}
	};

	@Override
	public ISignatureContainerValidator createValidator(
			ISignatureContainer signatureContainer, IArgs args) {
		ISignatureContainerValidator validator = null;
		// An adapted factory wins over an adapted validator; a null from that factory still falls
		// through to the fallback below.
		ISignatureContainerValidatorFactory validatorFactory = AdapterTools
				.getAdapter(signatureContainer,
						ISignatureContainerValidatorFactory.class, null);
		if (validatorFactory == null) {
			validator = AdapterTools
					.getAdapter(signatureContainer,
							ISignatureContainerValidator.class, null);
		} else {
			validator = validatorFactory.createValidator(signatureContainer,
					args);
		}
		if (validator == null) {
			// The fallback holds no fields, so one instance serves every container.
			validator = UNAVAILABLE_VALIDATOR;
		}
		return validator;
	}
}
