package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * Class for the signer-attributes attribute, holding one {@link SignerAttribute}.
 */
public class AttributeSignerAttributes extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeSignerAttributes> {
		@Override
		public String getAttributeType() {
			return AttributeSignerAttributes.ID;
		}
	}

	public final static String ID = "1.2.840.113549.1.9.16.2.18";

	public final static AttributeSignerAttributes.Factory FACTORY = new AttributeSignerAttributes.Factory();

	/**
	 * @return the signer attribute, or null if the attribute has no value
	 */
	public SignerAttribute getSignerAttribute() {
		// Only value 0 is read; further values are ignored.
		return SignerAttribute.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setSignerAttribute(SignerAttribute signerAttribute) {
		// Replaces value 0, so repeated calls keep one signer attribute.
		setAttrValue(0, signerAttribute);
	}
}
