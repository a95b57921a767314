/*
 * Decodes a SigPolicyQualifierInfo into a qualifier model by choosing a decoder from the qualifier
 * id and delegating to it; ids other than the two recognized ones end in an IOException that names
 * the id.
 */
package de.obvara.security.method.cms.asn1;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.signature.policy.IQualifier;

import java.io.IOException;

/**
 * Decoder for ASN1 {@link SigPolicyQualifierInfo}s
 */
public class SigPolicyQualifierInfoDecoder implements
		IASN1Decoder<IQualifier, SigPolicyQualifierInfo> {

	public SigPolicyQualifierInfoDecoder() {
		super();
	}

	@Override
	public IQualifier decode(SigPolicyQualifierInfo object) throws IOException {
		String oid = object.getSigPolicyQualifierId();
		IASN1Decoder<IQualifier, SigPolicyQualifierInfo> decoder = lookupDecoder(
				object, oid);
		if (decoder == null) {
			throw new IOException(
					"No decoder available for SigPolicyQualifierInfo with oid "
							+ oid);
		}
		return decoder.decode(object);
	}

	/**
	 * Lookup the specific decoder for this object/oid combination.
	 * 
	 * 
	 * @param object
	 * @param oid
	 * @return
	 */
	protected IASN1Decoder lookupDecoder(SigPolicyQualifierInfo object,
			String oid) {
		// SPURI qualifier
		if ("1.2.840.113549.1.9.16.5.1".equals(oid)) {
			// A new decoder instance is created for each call.
			return new SigPolicyQualifierInfoURIDecoder();
		}
		// SPUserNotice qualifier
		if ("1.2.840.113549.1.9.16.5.2".equals(oid)) {
			return new SigPolicyQualifierInfoUserNoticeDecoder();
		}
		// Returning null here leaves the error to decode, whose message includes the unmatched
		// oid.
		return null;
	}
}
