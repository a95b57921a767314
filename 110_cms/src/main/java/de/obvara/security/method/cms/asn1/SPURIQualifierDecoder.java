/*
 * Encodes a URI policy qualifier's value as an ASN.1 IA5String holding the URI; the inherited
 * encode method wraps it in a SigPolicyQualifierInfo carrying the qualifier's OID.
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
public class SPURIQualifierDecoder extends
		SigPolicyQualifierInfoEncoder<ISPURIQualifier> {

	public SPURIQualifierDecoder() {
		super();
	}

	@Override
	protected ASN1Encodable encodeQualifier(ISPURIQualifier qualifier) {
		return new DERIA5String(qualifier.getURI());
	}

}
