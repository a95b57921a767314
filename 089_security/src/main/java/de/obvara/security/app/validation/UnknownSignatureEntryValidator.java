/*
 * Gives signature entries without a dedicated validator an IVSSignatureEntry of STATE_UNKNOWN.
 * When the entry is an UnknownSignatureEntry whose container holds an exception, a signature
 * sub-state without a digest is attached and invalidated with that exception's message. The
 * failure therefore shows on the signature state rather than on the entry state itself.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.UnknownSignatureContainer;
import de.obvara.security.signature.UnknownSignatureEntry;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;

public class UnknownSignatureEntryValidator implements
		ISignatureEntryValidator {
	@Override
    public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
            IDigest detachedDigest, IValidationParameters parameters) {
		Exception e = null;
		if (signatureEntry instanceof UnknownSignatureEntry) {
			UnknownSignatureContainer container = ((UnknownSignatureEntry) signatureEntry)
			        .getSignatureContainer();
			e = container.getException();
		}
		VSSignatureEntry state = new VSSignatureEntry(signatureEntry, IValidationState.STATE_UNKNOWN);
		if (e != null) {
			// The cast picks the IDigest constructor for the null argument; this entry has no
			// digest to record.
			VSSignature signatureState = new VSSignature((IDigest) null);
			signatureState.invalidate(e.getMessage());
			state.setSignatureState(signatureState);
		}
		return state;
	}
}
