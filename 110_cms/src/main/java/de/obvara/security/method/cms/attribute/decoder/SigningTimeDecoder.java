/*
 * Parses a signing-time CMS attribute and wraps its time in a SigningTimeAttribute, returning null
 * when the factory yields no attribute.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeSigningTime;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.signature.attribute.impl.SigningTimeAttribute;

public class SigningTimeDecoder implements IAttributeDecoder {

	/**
	 * Unlike the other decoders shown, this one declares no IOException, because it only parses
	 * and wraps a single value.
	 */
	public ISigningTimeAttribute decodeAttribute(Object srcAttribute) {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		AttributeSigningTime attrTime = AttributeSigningTime.FACTORY
				.create(cmsAttribute);
		if (attrTime == null) {
			return null;
		}
		return new SigningTimeAttribute(attrTime.getTime());
	}

	public String getOID() {
		return "1.2.840.113549.1.9.5";
	}

}
