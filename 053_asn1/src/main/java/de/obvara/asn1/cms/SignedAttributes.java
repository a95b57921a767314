/*
 * Represents the signed attribute set. It adds typed lookups for the content type and message
 * digest attributes, and it produces a DER form that carries a SET tag.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.common.Attribute;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The signed attributes set.
 * 
 */
public class SignedAttributes extends CMSAttributes {
	static public class Factory extends CMSAttributes.Factory<SignedAttributes> {
	}

	static final public Factory FACTORY = new Factory();

	/**
	 * Create a full copy.
	 * 
	 * @throws IOException
	 */
	public SignedAttributes copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public byte[] derSetEncoded() throws IOException {
		ASN1Primitive value = toASN1Primitive();
		byte[] encoded = value.getEncoded("DER"); //$NON-NLS-1$
		// replace the leading tag by the universal SET tag
		encoded[0] = 0x31;
		return encoded;
	}

	public AttributeContentType getContentType() {
		Attribute attr = get(AttributeContentType.ID);
		return AttributeContentType.FACTORY.create(attr);
	}

	public AttributeMessageDigest getMessageDigestAttribut() {
		Attribute attr = get(AttributeMessageDigest.ID);
		return AttributeMessageDigest.FACTORY.create(attr);
	}
}
