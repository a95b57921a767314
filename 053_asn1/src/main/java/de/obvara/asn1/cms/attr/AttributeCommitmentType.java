package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * Class for the commitment-type-indication attribute; every value is one indication.
 * 
 * <pre>
 * CommitmentTypeIndication ::= SEQUENCE {
 *      commitmentTypeId CommitmentTypeIdentifier,
 *      commitmentTypeQualifier SEQUENCE SIZE (1..MAX) OF CommitmentTypeQualifier OPTIONAL }
 * </pre>
 */
public class AttributeCommitmentType extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeCommitmentType> {
		@Override
		public String getAttributeType() {
			return AttributeCommitmentType.ID;
		}
	}

	public final static String ID = "1.2.840.113549.1.9.16.2.16";

	public final static AttributeCommitmentType.Factory FACTORY = new AttributeCommitmentType.Factory();

	/**
	 * Each indication becomes its own attribute value, in call order, which is the order the
	 * getter returns.
	 */
	public void addCommitmentTypeIndication(CommitmentTypeIndication indication) {
		addAttrValue(indication);
	}

	/**
	 * @return the indications in value order; an empty array if there are none
	 */
	public CommitmentTypeIndication[] getCommitmentTypeIndications() {
		// Sized by size(), so there is exactly one slot per value and none is left null.
		CommitmentTypeIndication[] result = new CommitmentTypeIndication[size()];
		for (int i = 0; i < result.length; i++) {
			// Value i is decoded into slot i; every value is taken to be an indication.
			result[i] = CommitmentTypeIndication.FACTORY.create(getAttrValue(i));
		}
		return result;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
