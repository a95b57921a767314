/*
 * Tells an ASN.1 NULL value apart from a sequence that holds a recognized commitment type.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1Sequence;

public class SelectedCommitmentType extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SelectedCommitmentType> {
	}

	public final static Factory FACTORY = new Factory();

	public boolean isEmpty() {
		return getValueHolder().getValue() instanceof ASN1Null;
	}

	public boolean isRecognizedCommitmentType() {
		return getValueHolder().getValue() instanceof ASN1Sequence;
	}

	public CommitmentType getRecognizedCommitmentType() {
		// Wraps the same holder without checking its kind, so callers should test
		// isRecognizedCommitmentType first.
		return CommitmentType.FACTORY.create(getValueHolder());
	}
}
