/*
 * Concrete attribute for any type OID; its factory names no type. The create helpers make a new
 * instance with the given type and, optionally, a first value.
 */
package de.obvara.asn1.common;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A helper class for processing any asn.1 attribute.
 * 
 * 
 */
public class AttributeAny extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeAny> {
		@Override
		public String getAttributeType() {
			return null;
		}
	};

	public static final Factory FACTORY = new Factory();

	public static AttributeAny create(String type) {
		AttributeAny result = FACTORY.createNew();
		result.setAttrType(type);
		return result;
	}

	public static AttributeAny create(String oid, ASN1Encodable attrValue) {
		AttributeAny attribute = create(oid);
		// Index 0 goes into the value set that setAttrValue creates on demand.
		attribute.setAttrValue(0, attrValue);
		return attribute;
	}
}
