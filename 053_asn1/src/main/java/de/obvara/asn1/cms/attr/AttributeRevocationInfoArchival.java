package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * Class for the revocation information archival attribute (PDF signatures), holding one
 * {@link RevocationInfoArchival}.
 */
public class AttributeRevocationInfoArchival extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeRevocationInfoArchival> {
		@Override
		public String getAttributeType() {
			return AttributeRevocationInfoArchival.ID;
		}
	}

	public final static String ID = "1.2.840.113583.1.1.8";

	public final static AttributeRevocationInfoArchival.Factory FACTORY = new AttributeRevocationInfoArchival.Factory();

	/**
	 * @return the archived revocation information, or null if the attribute has no value
	 */
	public RevocationInfoArchival getRevocationInfoArchival() {
		// Only value 0 is read.
		return RevocationInfoArchival.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// Runs after the base initialization so new instances carry this type.
		setAttrType(ID);
	}

	public void setRevocationInfoArchival(RevocationInfoArchival revocationInfoArchival) {
		// Replaces value 0, so repeated calls keep a single archival value.
		setAttrValue(0, revocationInfoArchival);
	}
}
