/*
 * Base for signature entry validators that adds isSigning. It runs the subclass's validate with
 * default ValidationParameters and reports whether the resulting state is valid.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;

public abstract class BasicSignatureEntryValidator implements
		ISignatureEntryValidator {

	public BasicSignatureEntryValidator() {
		super();
	}

	public boolean isSigning(ISignatureEntry signatureEntry,
			IDigest expectedDigest) {
		try {
			IVSSignatureEntry state = validate(signatureEntry, expectedDigest,
					new ValidationParameters());
			return state.isValid();
		} catch (Exception e) { // NOSONAR
			return false;
		}
	}

}
