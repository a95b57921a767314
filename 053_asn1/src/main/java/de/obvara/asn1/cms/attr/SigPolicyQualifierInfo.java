/*
 * Reads and writes the two positional children of a SigPolicyQualifierInfo: the qualifier OID at
 * index 0, converted to and from its dotted string form, and the qualifier value at index 1,
 * returned as a raw holder because its type depends on that OID.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 
 * <pre>
 *        SigPolicyQualifierInfo::= SEQUENCE {
 *        SigPolicyQualifierId SigPolicyQualifierId,
 *        sigQualifier SigQualifier}
 *        SigPolicyQualifierId ::= OBJECT IDENTIFIER
 *        SigQualifier ::= ANY DEFINED BY sigPolicyQualifierId
 * </pre>
 */
public class SigPolicyQualifierInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SigPolicyQualifierInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public SigPolicyQualifierInfo() {
		super();
	}

	public String getSigPolicyQualifierId() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	/**
	 * Callers interpret the returned holder themselves, according to getSigPolicyQualifierId.
	 */
	public ASN1ValueHolder getSigQualifier() {
		return getValueHolder().getChild(1);
	}

	public void setSigPolicyQualifierId(String id) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(id));
	}

	public void setSigQualifier(ASN1Encodable sigQualifier) {
		getValueHolder().setChild(1, sigQualifier);
	}
}
