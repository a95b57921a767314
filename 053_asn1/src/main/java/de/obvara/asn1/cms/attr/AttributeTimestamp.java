package de.obvara.asn1.cms.attr;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>signature-time-stamp ATTRIBUTE ::= { TYPE ContentTimestamp IDENTIFIED
 * BY id-aa-signatureTimeStampToken }
 * 	
 * ContentTimestamp ::= TimeStampToken</code>
 * 
 * <code>ATTRIBUTE MACRO ::=
   BEGIN
	TYPE NAME ::= type-
         reference            
	VALUES TYPE::= SET OF type-reference
	SYNTAX TYPE (VALUES)  ::=type-reference
END</code>
 * 
 * <code>TYPE (VALUES) ::= SET OF (VALUES) 
	TimeStampToken ::= ContentInfo
	
	ContentInfo ::= SEQUENCE {
	contentType ContentType,
	content [0] EXPLICIT ANY DEFINED BY
								contentType OPTIONAL }          </code>
 */
public class AttributeTimestamp extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeTimestamp> {
		@Override
		public String getAttributeType() {
			return ID;
		}
	}

	private static final Logger Log = LoggerFactory
			.getLogger(AttributeTimestamp.class);

	public final static String ID = "1.2.840.113549.1.9.16.2.14";

	public final static AttributeTimestamp.Factory FACTORY = new AttributeTimestamp.Factory();

	public void addTimestamp(CMS timestamp) {
		addAttrValue(timestamp);
	}

	/**
	 * Return the timestamps included in this attribute. If the timestamps have
	 * been wrapped in an Octet String (old format), they are unwrapped.
	 * 
	 * @return
	 */
	public CMS[] getTimestamps() {
		// An attribute with no values yields null rather than an empty array.
		if ((getAttrValues().size()) == 0) {
			return null;
		}
		CMS[] result = new CMS[getAttrValues().size()];
		for (int i = 0; i < getAttrValues().size(); i++) {
			ASN1Primitive value = getAttrValue(i).toASN1Primitive();
			// Older encodings wrap the token in an octet string; its sequence is parsed and the
			// second element taken as the token content.
			if (value instanceof ASN1OctetString) {
				byte[] responseData = ((ASN1OctetString) value).getOctets();
				// make sure this is ASN
				ASN1Sequence seq;
				try {
					seq = (ASN1Sequence) ASN1Tools.create(responseData);
					// Sequence must have two elements: 1.ObjectId, 2.Data
					if (seq.size() > 1) {
						// if it has a 2nd Element, its the data
						value = seq.getObjectAt(1).toASN1Primitive();
					}
				} catch (Exception e) {
					// A wrapper that fails to parse is logged and the octet string itself is
					// passed on to the CMS factory.
					Log.warn(e.getMessage(), e);
				}
			}
			// One CMS per attribute value, in the same order as the values.
			result[i] = CMS.FACTORY.create(value);
		}
		return result;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
