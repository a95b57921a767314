/*
 * Reads an AttributeTrustCondition sequence. The mandated flag and the HowCertAttribute come from
 * the fixed positions 0 and 1. The three optional parts are found by tag number, scanning from
 * index 2, and are read as explicit tags. Each is then wrapped by its own factory, and an absent
 * part yields null.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * <pre>
AttributeTrustCondition ::= SEQUENCE
   {attrMandated BOOLEAN,
    howCertAttribute HowCertAttribute,
    attrCertificateTrustTrees [0] CertificateTrustTrees OPTIONAL,
    attrRevReq [1] CertRevReq OPTIONAL,
    attributeConstraints [2] AttributeConstraints OPTIONAL}
 * </pre>
 */
public class AttributeTrustCondition extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AttributeTrustCondition> {
	}

	static public final Factory FACTORY = new Factory();

	public boolean isAttributeMandated() {
		// The library conversion rejects child 0 if it is not a BOOLEAN, so a malformed sequence
		// fails here rather than returning false.
		return getValueHolder().getChild(0).toDERBoolean().isTrue();
	}

	public HowCertAttribute getHowCertAttribute() {
		return HowCertAttribute.FACTORY.create(getValueHolder().getChild(1));
	}

	public CertificateTrustTrees getAttrCertificateTrustTrees() {
		// Starting the scan at 2 skips the two mandatory children, so only the trailing optional
		// elements can match a tag.
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(2, 0,
				true);
		if (vh == null) {
			return null;
		}
		return CertificateTrustTrees.FACTORY.create(vh);
	}

	public CertRevReq getAttrRevReq() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(2, 1,
				true);
		if (vh == null) {
			return null;
		}
		return CertRevReq.FACTORY.create(vh);
	}

	public AttributeConstraints getAttributeConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(2, 2,
				true);
		if (vh == null) {
			return null;
		}
		return AttributeConstraints.FACTORY.create(vh);
	}

}
