package de.obvara.asn1.cms.attr;

import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.common.Attribute;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Class for the content-type attribute.
 * 
 * <pre>
 * ContentType ::= OBJECT IDENTIFIER
 * </pre>
 */
public class AttributeContentType extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeContentType> {
		@Override
		public String getAttributeType() {
			return AttributeContentType.ID;
		}
	}

	public final static String ID = "1.2.840.113549.1.9.3";

	public final static AttributeContentType.Factory FACTORY = new AttributeContentType.Factory();

	/**
	 * A new attribute whose single value is the identifier of contentType.
	 */
	public static AttributeContentType create(ContentType contentType) {
		AttributeContentType result = FACTORY.createNew();
		result.setContentType(contentType);
		return result;
	}

	/**
	 * @return the content type held by the attribute, or null if there is none
	 */
	public ContentType getContentType() {
		// Only value 0 is read.
		return ContentType.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	/**
	 * Only the identifier is taken over, so the attribute does not share its value with the
	 * structure the content type came from.
	 */
	public void setContentType(ContentType contentType) {
		// Value 0 is replaced, so the attribute keeps a single content type; a null contentType
		// throws NullPointerException at getIdentifier.
		setAttrValue(0, new ASN1ObjectIdentifier(contentType.getIdentifier()));
	}
}
