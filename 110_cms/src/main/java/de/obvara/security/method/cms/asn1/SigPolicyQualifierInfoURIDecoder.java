/*
 * Reads a URI policy qualifier back from a SigPolicyQualifierInfo, expecting its value to be an
 * IA5String, and wraps the string in an SPURIQualifier.
 */
package de.obvara.security.method.cms.asn1;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.signature.policy.common.SPURIQualifier;

import java.io.IOException;

/**
 * Decoder for SPURI qualifiers.
 * <p>
 */
public class SigPolicyQualifierInfoURIDecoder implements
		IASN1Decoder<SPURIQualifier, SigPolicyQualifierInfo> {

	public SigPolicyQualifierInfoURIDecoder() {
		super();
	}

	@Override
	public SPURIQualifier decode(SigPolicyQualifierInfo object) throws IOException {
		// The value is read as IA5String without checking the id; SigPolicyQualifierInfoDecoder
		// picks this decoder only for the URI id.
		String uri = object.getSigQualifier().toASN1IA5String().getString();
		return new SPURIQualifier(uri);
	}

}
