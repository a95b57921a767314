package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Class for the message-digest attribute.
 * 
 * <pre>
 * MessageDigest ::= OCTET STRING
 * </pre>
 */
public class AttributeMessageDigest extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeMessageDigest> {
		@Override
		public String getAttributeType() {
			return AttributeMessageDigest.ID;
		}
	}

	public final static String ID = "1.2.840.113549.1.9.4";

	public final static AttributeMessageDigest.Factory FACTORY = new AttributeMessageDigest.Factory();

	/**
	 * A new attribute holding the digest as its single value.
	 */
	public static AttributeMessageDigest create(byte[] messageDigest) {
		AttributeMessageDigest result = FACTORY.createNew();
		result.setMessageDigest(messageDigest);
		return result;
	}

	/**
	 * @return the digest held by the attribute, or null if there is none
	 */
	public byte[] getMessageDigest() {
		ASN1ValueHolder obj = getAttrValue(0);
		// Without this check a missing value would throw NullPointerException in toASN1Primitive.
		if (obj == null) {
			return null;
		}
		// getInstance throws if value 0 is not an OCTET STRING.
		return ASN1OctetString.getInstance(obj.toASN1Primitive()).getOctets();
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setMessageDigest(byte[] messageDigest) {
		// Replaces value 0, so repeated calls keep one digest.
		setAttrValue(0, new DEROctetString(messageDigest));
	}
}
