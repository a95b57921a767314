package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * Class for the signer-attributes-v2 attribute, holding one {@link SignerAttributeV2}.
 */
public class AttributeSignerAttributesV2 extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeSignerAttributesV2> {
		@Override
		public String getAttributeType() {
			return AttributeSignerAttributesV2.ID;
		}
	}

	public final static String ID = "0.4.0.19122.1.1";

	public final static AttributeSignerAttributesV2.Factory FACTORY = new AttributeSignerAttributesV2.Factory();

	/**
	 * @return the signer attribute, or null if the attribute has no value
	 */
	public SignerAttributeV2 getSignerAttribute() {
		// Only value 0 is read; further values are ignored.
		return SignerAttributeV2.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setSignerAttribute(SignerAttributeV2 signerAttribute) {
		// Replaces value 0, so repeated calls keep one signer attribute.
		setAttrValue(0, signerAttribute);
	}
}
