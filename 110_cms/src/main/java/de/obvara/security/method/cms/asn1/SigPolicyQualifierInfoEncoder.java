/*
 * Template for encoding policy qualifiers: encode creates the SigPolicyQualifierInfo, sets its id
 * from the model's OID, then asks the subclass for the ASN.1 value of the qualifier.
 */
package de.obvara.security.method.cms.asn1;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.model.IASN1Encoder;
import de.obvara.security.signature.policy.IQualifier;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Encode an {@link IQualifier} as {@link SigPolicyQualifierInfo}; the
 * qualifier itself is encoded by the subclass as {@link ASN1Encodable}.
 * 
 */
public abstract class SigPolicyQualifierInfoEncoder<D extends IQualifier>
		implements IASN1Encoder<D, SigPolicyQualifierInfo> {

	protected SigPolicyQualifierInfoEncoder() {
		super();
	}

	@Override
	public SigPolicyQualifierInfo encode(D object)
			throws IOException {
		SigPolicyQualifierInfo sigPolicyQualifierInfo = SigPolicyQualifierInfo.FACTORY
				.createNew();
		sigPolicyQualifierInfo.setSigPolicyQualifierId(object.getOID());

		ASN1Encodable asnQualifier = encodeQualifier(object);
		sigPolicyQualifierInfo.setSigQualifier(asnQualifier);
		return sigPolicyQualifierInfo;
	}

	/**
	 * Subclasses supply only the qualifier value, for example an IA5String for a URI; encode sets
	 * the id around it.
	 */
	protected abstract ASN1Encodable encodeQualifier(D qualifier);
}
