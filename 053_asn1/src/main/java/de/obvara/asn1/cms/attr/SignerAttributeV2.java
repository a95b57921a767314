/*
 * Keeps the three optional, explicitly tagged fields of a SignerAttrV2 in their ASN.1 order [0],
 * [1], [2] inside the inherited sequence holder. Each setter counts which earlier fields are
 * present to find its slot. It then replaces the element there if its own tag already exists, or
 * inserts it otherwise. The has methods test for a tag, and the getters wrap the tagged content
 * with the type's factory.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.x509.attr.Attributes;

/**
 * 
 * <pre>
 *   SignerAttrV2 ::= SEQUENCE {
 *      claimedAttributes   [0] ClaimedAttributes OPTIONAL,
 *      certifiedAttributes [1] CertifiedAttributes OPTIONAL,
 *      signedAssertions    [2] SignedAssertions OPTIONAL }
 * </pre>
 */
public class SignerAttributeV2 extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerAttributeV2> {
	}

	public static final Factory FACTORY = new Factory();

	public SignerAttributeV2() {
		super();
	}

	/**
	 * Appends to the end of the sequence, whereas setClaimedAttributes places [0] at index 0.
	 */
	public void addClaimedAttributes(Attributes claimedAttributes) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0,
				claimedAttributes);
		getValueHolder().addChild(tagged);
	}

	public CertifiedAttributesV2 getCertifiedAttributes() {
		return CertifiedAttributesV2.FACTORY.create(getValueHolder()
				.getNextTaggedGetChild(0, 1, true));
	}

	public ClaimedAttributes getClaimedAttributes() {
		return ClaimedAttributes.FACTORY.create(getValueHolder()
				.getNextTaggedGetChild(0, 0, true));
	}

	public SignedAssertions getSignedAssertions() {
		return SignedAssertions.FACTORY.create(getValueHolder()
				.getNextTaggedGetChild(0, 2, true));
	}

	public boolean hasCertifiedAttributes() {
		return (getValueHolder().getNextTagged(0, 1) != null);
	}

	public boolean hasClaimedAttributes() {
		return (getValueHolder().getNextTagged(0, 0) != null);
	}

	public boolean hasSignedAssertions() {
		return (getValueHolder().getNextTagged(0, 2) != null);
	}

	/**
	 * The slot is 0, or 1 when [0] exists; with [0] present and [1] absent, the new element is
	 * inserted at index 1, ahead of any [2].
	 */
	public void setCertifiedAttributes(CertifiedAttributesV2 certifiedAttributes) {
		int index = 0;
		if (hasClaimedAttributes()) {
			index++;
		}
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 1,
				certifiedAttributes);
		if (hasCertifiedAttributes()) {
			getValueHolder().setChild(index, tagged);
		} else {
			getValueHolder().insertChild(index, tagged);
		}
	}

	public void setClaimedAttributes(ClaimedAttributes claimedAttributes) {
		int index = 0;
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0,
				claimedAttributes);
		if (hasClaimedAttributes()) {
			getValueHolder().setChild(index, tagged);
		} else {
			getValueHolder().insertChild(index, tagged);
		}
	}

	/**
	 * With [0] and [1] both present the index becomes 2; with only [1] present it is 1.
	 */
	public void setSignedAssertions(SignedAssertions signedAssertions) {
		int index = 0;
		if (hasClaimedAttributes()) {
			index++;
		}
		if (hasCertifiedAttributes()) {
			index++;
		}
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 2,
				signedAssertions);
		if (hasSignedAssertions()) {
			getValueHolder().setChild(index, tagged);
		} else {
			getValueHolder().insertChild(index, tagged);
		}
	}
}
