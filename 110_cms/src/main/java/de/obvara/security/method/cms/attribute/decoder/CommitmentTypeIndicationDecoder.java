/*
 * Decodes the commitment-type indication attribute: each indication of the typed attribute becomes
 * a model holding the commitment type id and its decoded qualifiers, and the array of models is
 * wrapped in a CommitmentTypeIndicationAttribute. Qualifiers are decoded through ASN1Tools by the
 * target type IQualifier.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeCommitmentType;
import de.obvara.asn1.cms.attr.CommitmentTypeIndication;
import de.obvara.asn1.cms.attr.CommitmentTypeQualifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ICommitmentTypeIndicationAttribute;
import de.obvara.security.signature.attribute.impl.CommitmentTypeIndicationAttribute;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IQualifier;

import java.io.IOException;

/**
 * An {@link IAttributeDecoder} for the {@code CommitmentTypeAttribute} attribute
 * <p>
 * 
 */
public class CommitmentTypeIndicationDecoder implements IAttributeDecoder {

	public CommitmentTypeIndicationDecoder() {
		super();
	}

	/**
	 * Create the {@link ICommitmentTypeIndicationAttribute} instance from the
	 * CMS representation.
	 */
	@Override
	public ICommitmentTypeIndicationAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeCommitmentType attrCommitmentType = AttributeCommitmentType.FACTORY
				.create(cmsAttribute);
		// A null typed attribute yields null rather than an attribute with no indications.
		if (attrCommitmentType == null) {
			return null;
		}
		// The array is sized from the indication list and filled in the same order; with three
		// indications, index runs 0 to 2 and the result keeps their order.
		ICommitmentTypeIndication[] commitmentTypeIndications = new ICommitmentTypeIndication[attrCommitmentType
				.getCommitmentTypeIndications().length];
		int index = 0;
		for (CommitmentTypeIndication asn1CommitmentTypeIndication : attrCommitmentType
				.getCommitmentTypeIndications()) {
			commitmentTypeIndications[index++] = decode(asn1CommitmentTypeIndication);
		}
		return new CommitmentTypeIndicationAttribute(commitmentTypeIndications);
	}

	protected de.obvara.security.signature.policy.CommitmentTypeIndication decode(
			CommitmentTypeIndication asn1CommitmentTypeIndication)
			throws IOException {
		de.obvara.security.signature.policy.CommitmentTypeIndication commitmentTypeIndication = new de.obvara.security.signature.policy.CommitmentTypeIndication(
				asn1CommitmentTypeIndication.getCommitmentTypeId());

		CommitmentTypeQualifier[] asn1Qualifiers = asn1CommitmentTypeIndication
				.getCommitmentTypeQualifiers();
		// Qualifiers are optional; a null array leaves the indication without qualifiers, and
		// qualifiers that decode to null are dropped.
		if (asn1Qualifiers != null) {
			for (CommitmentTypeQualifier asn1Qualifier : asn1Qualifiers) {
				IQualifier qualifier = decode(asn1Qualifier);
				if (qualifier != null) {
					commitmentTypeIndication.addQualifier(qualifier);
				}
			}
		}
		return commitmentTypeIndication;
	}

	protected IQualifier decode(CommitmentTypeQualifier asn1Qualifier)
			throws IOException {
		// Decoding is requested by the type IQualifier, so which qualifier model comes back is
		// decided by ASN1Tools, not by this class.
		return ASN1Tools.decodeObject(asn1Qualifier,
				IQualifier.class);
	}

	/**
	 * Returns the fixed attribute type OID this decoder handles.
	 */
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.16";
	}
}
