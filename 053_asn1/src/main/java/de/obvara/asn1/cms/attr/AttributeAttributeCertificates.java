package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for the attributeCertificate attribute; every value is one attribute certificate.
 * 
 * <pre>
 * attributeCertificate ATTRIBUTE ::= {
 *      WITH SYNTAX AttributeCertificate
 *      ID id-at-attributeCertificate }
 * </pre>
 */
public class AttributeAttributeCertificates extends Attribute {
	static public class Factory extends Attribute.Factory<AttributeAttributeCertificates> {
		@Override
		public String getAttributeType() {
			// Ties this factory to the attributeCertificate type id.
			return AttributeAttributeCertificates.ID;
		}
	}

	public final static String ID = "2.5.4.58";

	public final static AttributeAttributeCertificates.Factory FACTORY = new AttributeAttributeCertificates.Factory();

	public void addAttributeCertificate(AttributeCertificate attributeCertificate) {
		addAttrValue(attributeCertificate);
	}

	/**
	 * @return the certificates in value order; an empty list if there are none
	 */
	public List<AttributeCertificate> getAttributeCertificates() {
		// The list is new on each call, so adding to it or removing from it leaves the attribute
		// unchanged.
		List<AttributeCertificate> result = new ArrayList<AttributeCertificate>(size());
		for (int i = 0; i < size(); i++) {
			result.add(AttributeCertificate.FACTORY.create(getAttrValue(i)));
		}
		return result;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// Runs after the base initialization, so a newly created attribute already carries ID.
		setAttrType(ID);
	}
}
