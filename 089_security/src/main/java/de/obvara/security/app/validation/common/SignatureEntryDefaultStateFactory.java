/*
 * Builds a placeholder state for a signature entry without running any validation. The result is
 * an entry state whose signature state has a null digest and exactly one empty VSDigest digest
 * state.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

public class SignatureEntryDefaultStateFactory implements
		ISignatureContainerEntryDefaultStateFactory {

	public SignatureEntryDefaultStateFactory() {
		super();
	}

	@Override
	public IVSSignatureContainerEntry createDefaultState(
			ISignatureContainerEntry entry) {
		// The cast requires the entry to be an ISignatureEntry; any other entry type fails here
		// with a ClassCastException.
		VSSignatureEntry entryState = new VSSignatureEntry(
				(ISignatureEntry) entry);
		VSSignature signatureState = new VSSignature((IDigest) null);
		signatureState.addDigestState(new VSDigest());
		entryState.setSignatureState(signatureState);
		return entryState;
	}
}
