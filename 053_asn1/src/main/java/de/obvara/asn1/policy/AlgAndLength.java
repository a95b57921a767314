/*
 * Reads an AlgorithmAndMinimalKeyLength sequence through its value holder. The algorithm
 * identifier always comes from child 0 and is returned as its dotted string. The optional key
 * length and extensions are found by type, scanning from child 1.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * <pre>
AlgorithmAndMinimalKeyLength ::= SEQUENCE {
algID OBJECT IDENTIFIER,
minKeyLength INTEGER OPTIONAL,
other SignPolExtensions OPTIONAL
}
 * </pre>
 */
public class AlgAndLength extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AlgAndLength> {
	}

	static public final Factory FACTORY = new Factory();

	public String getAlgID() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public int getMinKeyLength() {
		// The scan from index 1 takes the first INTEGER child, wherever it sits. A sequence
		// holding only the identifier has size 1, so the scan returns null at once and the method
		// returns 0. An absent length therefore reads the same as an encoded zero.
		final ASN1ValueHolder vh = getValueHolder().getNextTyped(1,
				ASN1Integer.class);
		if (vh == null) {
			return 0;
		}
		return vh.toDERInteger().getValue().intValue();
	}

	public SignPolExtensions getOther() {
		// The first SEQUENCE from index 1 on is taken as the extensions; null means they are
		// absent.
		final ASN1ValueHolder vh = getValueHolder().getNextTyped(1,
				ASN1Sequence.class);
		if (vh == null) {
			return null;
		}
		return SignPolExtensions.FACTORY.create(vh);
	}

}
