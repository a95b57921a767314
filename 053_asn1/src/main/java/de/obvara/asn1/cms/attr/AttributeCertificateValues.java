package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * Class for the certificate-values attribute.
 * 
 * <pre>
 * CertificateValues ::= SEQUENCE OF Certificate
 * </pre>
 */
public class AttributeCertificateValues extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeCertificateValues> {
		@Override
		public String getAttributeType() {
			return AttributeCertificateValues.ID;
		}
	}

	public final static String ID = "1.2.840.113549.1.9.16.2.23";

	public final static AttributeCertificateValues.Factory FACTORY = new AttributeCertificateValues.Factory();

	/**
	 * @return the certificate values, or null if the attribute has no value yet
	 */
	public CertificateValues getCertificateValues() {
		// Only value 0 is read; any further values of the attribute are ignored here.
		return CertificateValues.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// Runs after the base initialization so the type identifier is set on every newly created
		// instance.
		setAttrType(ID);
	}
}
