/*
 * Resolves a validator for a signature entry by adaptation: first an adapted factory, else an
 * adapted validator, else a new UnknownSignatureEntryValidator, so the result is never null.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;

public class StandardSignatureEntryValidatorFactory implements
		ISignatureEntryValidatorFactory {
	@Override
    public ISignatureEntryValidator createValidator(
            ISignatureEntry signatureEntry, IArgs args) {
		ISignatureEntryValidator validator = null;
		// When the entry adapts to a factory, that factory decides; if it returns null, the entry
		// still falls through to UnknownSignatureEntryValidator.
		ISignatureEntryValidatorFactory validatorFactory = AdapterTools
		        .getAdapter(signatureEntry,
		                ISignatureEntryValidatorFactory.class, null);
		if (validatorFactory == null) {
			validator = AdapterTools.getAdapter(
			        signatureEntry, ISignatureEntryValidator.class, null);
		} else {
			validator = validatorFactory
			        .createValidator(signatureEntry, args);
		}
		if (validator == null) {
			validator = new UnknownSignatureEntryValidator();
		}
		return validator;
	}
}
