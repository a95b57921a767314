/*
 * Turns a URI policy qualifier into the value part of a SigPolicyQualifierInfo: the URI string
 * becomes an IA5String, and the base class sets the qualifier's OID as id.
 */
package de.obvara.security.method.cms.asn1;

import de.obvara.security.signature.policy.common.ISPURIQualifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERIA5String;

/**
 * Encode {@link ISPURIQualifier} as {@link SigPolicyQualifierInfo} qualifier
 * {@link ASN1Encodable}.
 * 
 */
public class SPURIQualifierEncoder extends
		SigPolicyQualifierInfoEncoder<ISPURIQualifier> {

	public SPURIQualifierEncoder() {
		super();
	}

	@Override
	protected ASN1Encodable encodeQualifier(ISPURIQualifier qualifier) {
		return new DERIA5String(qualifier.getURI());
	}

}
