package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.DERNull;

/**
 * Class for the signature-policy-identifier attribute.
 * 
 * <pre>
 * SignaturePolicyIdentifier ::= CHOICE {
 *      signaturePolicyId SignaturePolicyId,
 *      signaturePolicyImplied SignaturePolicyImplied }
 * SignaturePolicyImplied ::= NULL
 * </pre>
 */
public class AttributeSignaturePolicyIdentifier extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeSignaturePolicyIdentifier> {
		@Override
		public String getAttributeType() {
			return AttributeSignaturePolicyIdentifier.ID;
		}
	}

	public final static String ID = "1.2.840.113549.1.9.16.2.15";

	public final static AttributeSignaturePolicyIdentifier.Factory FACTORY = new AttributeSignaturePolicyIdentifier.Factory();

	/**
	 * Explicit ids and the implied NULL can both be added; the getters below tell them apart by
	 * ASN.1 type.
	 */
	public void addSignaturePolicyId(SignaturePolicyId signaturePolicyId) {
		addAttrValue(signaturePolicyId);
	}

	/**
	 * The implied policy is written as the NULL choice.
	 */
	public void addSignaturePolicyImplied() {
		addAttrValue(DERNull.INSTANCE);
	}

	/**
	 * @return the explicit policy ids in value order; an empty array if there are none
	 */
	public SignaturePolicyId[] getSignaturePolicyIdentifiers() {
		List<SignaturePolicyId> result = new ArrayList<SignaturePolicyId>();
		for (int i = 0; i < size(); i++) {
			ASN1ValueHolder value = getAttrValue(i);
			// Only SEQUENCE values are policy ids; NULL values for the implied policy are skipped,
			// so the array can be shorter than size().
			if (ASN1Tools.isASN1Sequence(value)) {
				result.add(SignaturePolicyId.FACTORY.create(value));
			}
		}
		return result.toArray(new SignaturePolicyId[result.size()]);
	}

	/**
	 * @return true if any value is the NULL choice
	 */
	public boolean hasImpliedPolicy() {
		for (int i = 0; i < size(); i++) {
			// One NULL value is enough; explicit ids next to it do not change the answer.
			if (ASN1Tools.isInstanceOf(getAttrValue(i), ASN1Null.class)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
