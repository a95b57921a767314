package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * Class for the revocation-values attribute, holding one {@link RevocationValues}.
 */
public class AttributeRevocationValues extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeRevocationValues> {
		@Override
		public String getAttributeType() {
			return AttributeRevocationValues.ID;
		}
	}

	public final static String ID = "1.2.840.113549.1.9.16.2.24";

	public final static AttributeRevocationValues.Factory FACTORY = new AttributeRevocationValues.Factory();

	/**
	 * @return the revocation values, or null if the attribute has no value yet
	 */
	public RevocationValues getRevocationValues() {
		// Only value 0 is read; further values are ignored.
		return RevocationValues.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// Runs after the base initialization so new instances carry this type.
		setAttrType(ID);
	}
}
