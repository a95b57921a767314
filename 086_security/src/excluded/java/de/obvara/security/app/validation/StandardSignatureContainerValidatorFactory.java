/*
 * Chooses the validator for a signature container. It first asks the container, through adapter
 * lookup, for a validator factory, and otherwise for a validator directly. If neither is found, it
 * uses a fixed fallback. The fallback checks nothing: it builds a state tree for the container and
 * its signature and timestamp entries, giving each node the same numeric state 2.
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
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

/**
 * Default signature container factory that tries to find a container validator
 * via adapter interface.
 * 
 */
public class StandardSignatureContainerValidatorFactory implements
		ISignatureContainerValidatorFactory {

	private static final ISignatureContainerValidator UNAVAILABLE_VALIDATOR = new ISignatureContainerValidator() {
		@Override
		public IVSSignatureContainer validate(ISignatureContainer target,
				IDigest digest, IValidationParameters params) {
			VSSignatureContainer state = new VSSignatureContainer(target, 2);
			// Entries that are neither signature nor timestamp entries get no entry state in the
			// fallback tree.
			for (ISignatureContainerEntry entry : target.getEntries()) {
				if (entry instanceof ISignatureEntry) {
					state.addEntryState(new VSSignatureEntry(
							(ISignatureEntry) entry, 2));
				} else if (entry instanceof ITimestampEntry) {
					VSTimestampEntry entryState = new VSTimestampEntry(
							(ITimestampEntry) entry, 2);
					// A timestamp entry also gets a nested state for its timestamp token, so its
					// tree has the same shape as one a real validator would produce.
					entryState.setTimestampState(new VSTimestamp(
							((ITimestampEntry) entry).getTimestamp(), 2));
					state.addEntryState(entryState);
				}
			}
			return state;
		}
	};

	@Override
	public ISignatureContainerValidator createValidator(ISignatureContainer target, IArgs args) {
		ISignatureContainerValidatorFactory factory = AdapterTools.getAdapter(target,
				ISignatureContainerValidatorFactory.class, null);
		ISignatureContainerValidator result;
		// A factory adapter takes precedence, and a direct validator adapter is only looked up
		// when no factory adapter exists.
		if (factory == null) {
			result = AdapterTools.getAdapter(target, ISignatureContainerValidator.class, null);
		} else {
			result = factory.createValidator(target, args);
		}
		// This also covers a factory that returns null, so callers never receive a null validator.
		if (result == null) {
			result = UNAVAILABLE_VALIDATOR;
		}
		return result;
	}

}
