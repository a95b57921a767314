/*
 * Turns a signature-policy-identifier attribute into an IPolicyReference: either the
 * implied-policy singleton, or a PolicyId built from the first SignaturePolicyId.
 * decode(SignaturePolicyId) copies the policy OID and rebuilds the policy hash as a digest object.
 * It then decodes each qualifier through the overload decode(SigPolicyQualifierInfo). Both decode
 * methods are protected, so a subclass can change how policy ids or qualifiers are built.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeSignaturePolicyIdentifier;
import de.obvara.asn1.cms.attr.OtherHashAlgAndValue;
import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.cms.attr.SignaturePolicyId;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.attribute.impl.SignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.ImpliedPolicy;
import de.obvara.security.signature.policy.PolicyId;
import de.obvara.tools.digest.DigestTools;

import java.io.IOException;

public class SignaturePolicyIdentifierDecoder implements IAttributeDecoder {

	protected IPolicyId decode(SignaturePolicyId asn1PolicyId) throws IOException {
		PolicyId policyId = new PolicyId(asn1PolicyId.getSigPolicyId());
		// -- 1 -- signature policy hash
		OtherHashAlgAndValue sigPolicyHash = asn1PolicyId.getSigPolicyHash();
		String hashAlgOid = sigPolicyHash.getHashAlgorithm().getAlgorithm();
		// The OID is mapped to the canonical algorithm so that its name, rather than the OID, is
		// passed to createDigest together with the stored hash bytes.
		DigestAlgorithm hashAlgorithm = DigestAlgorithm
				.lookupAlgorithmCanonical(hashAlgOid);
		byte[] hashValue = sigPolicyHash.getHashValue();
		policyId.setDigest(DigestTools.createDigest(hashAlgorithm.getName(),
				hashValue));
		// -- 2 -- signature policy qualifier attributes
		SigPolicyQualifierInfo[] asn1Qualifiers = asn1PolicyId
				.getSigPolicyQualifierInfos();
		// The qualifier sequence is optional; null means the policy has no qualifiers.
		if (asn1Qualifiers != null) {
			for (int i = 0; i < asn1Qualifiers.length; i++) {
				SigPolicyQualifierInfo asn1Qualifier = asn1Qualifiers[i];
				IQualifier qualifier = decode(asn1Qualifier);
				// A qualifier that decodes to null is dropped rather than added, so the policy can
				// hold fewer qualifiers than the encoding; for example, three encoded qualifiers
				// with one unrecognized give two.
				if (qualifier != null) {
					policyId.addQualifier(qualifier);
				}
			}
		}
		return policyId;
	}

	protected IQualifier decode(SigPolicyQualifierInfo asn1Qualifier)
			throws IOException {
		// ASN1Tools performs the mapping from the ASN.1 qualifier to an IQualifier implementation.
		return ASN1Tools.decodeObject(asn1Qualifier, IQualifier.class);
	}

	public ISignaturePolicyIdentifierAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeSignaturePolicyIdentifier attrSignaturePolicy = AttributeSignaturePolicyIdentifier.FACTORY
				.create(cmsAttribute);
		if (attrSignaturePolicy == null) {
			return null;
		}
		IPolicyReference policyReference;
		// When an implied policy is present, the explicit policy ids are never read.
		if (attrSignaturePolicy.hasImpliedPolicy()) {
			policyReference = ImpliedPolicy.INSTANCE;
		} else {
			SignaturePolicyId[] signaturePolicyIds = attrSignaturePolicy
					.getSignaturePolicyIdentifiers();
			// only the first policy id is used
			if (signaturePolicyIds.length < 1) {
				// An empty id array returns null, the same result as a missing attribute. With
				// three ids, only index 0 is decoded and the other two are ignored.
				return null;
			}
			policyReference = decode(signaturePolicyIds[0]);
		}
		return new SignaturePolicyIdentifierAttribute(policyReference);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.15";
	}

}
