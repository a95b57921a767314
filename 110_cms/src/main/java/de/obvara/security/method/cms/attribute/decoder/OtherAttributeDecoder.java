/*
 * Keeps an attribute of any type as raw data: its type OID and the encoded bytes of each value, in
 * order, go into an OtherAttribute.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IOtherAttribute;
import de.obvara.security.signature.attribute.impl.OtherAttribute;

import java.io.IOException;

/**
 * An {@link IAttributeDecoder} for unknown attributes.
 * <p>
 * 
 */
public class OtherAttributeDecoder implements IAttributeDecoder {

	public OtherAttributeDecoder() {
		super();
	}

	@Override
	public IOtherAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;

		String oid = cmsAttribute.getAttrType();
		// One slot per attribute value; an attribute with no values gives an empty array.
		byte[][] values = new byte[cmsAttribute.size()][];
		for (int i = 0; i < cmsAttribute.size(); i++) {
			ASN1ValueHolder attrValue = cmsAttribute.getAttrValue(i);
			byte[] value = attrValue.getValue().getEncoded();
			values[i] = value;
		}
		return new OtherAttribute(oid, values);
	}

	public String getOID() {
		// Null here means this decoder is tied to no single attribute type.
		return null;
	}
}
