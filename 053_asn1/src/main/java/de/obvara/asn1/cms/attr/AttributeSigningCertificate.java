package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for the signing-certificate attribute; every value is one {@link SigningCertificate}.
 * Subclasses choose the value type through {@link #getFactory()}.
 */
public class AttributeSigningCertificate extends Attribute {
	/**
	 * Generic so subclasses get a factory of their own type; all of them report the same attribute
	 * type ID.
	 */
	public static class Factory<T extends AttributeSigningCertificate> extends Attribute.Factory<T> {
		@Override
		public String getAttributeType() {
			return AttributeSigningCertificate.ID;
		}
	}

	public static final String ID = "1.2.840.113549.1.9.16.2.12";

	public static final AttributeSigningCertificate.Factory<AttributeSigningCertificate> FACTORY = new AttributeSigningCertificate.Factory<AttributeSigningCertificate>();

	public void addSigningCertificate(SigningCertificate signingCertificate) {
		addAttrValue(signingCertificate);
	}

	/**
	 * @return the factory for the values of this attribute
	 */
	protected ASN1Based.Factory getFactory() {
		// An override must return a factory whose objects are SigningCertificate instances, or
		// getSigningCertificates throws ClassCastException.
		return SigningCertificate.FACTORY;
	}

	/**
	 * @return the values in order, each built by {@link #getFactory()}; an empty list if there are
	 *         none
	 */
	public List<SigningCertificate> getSigningCertificates() {
		List<SigningCertificate> result = new ArrayList<SigningCertificate>(size());
		for (int i = 0; i < size(); i++) {
			// Each value is decoded with the factory current for this class.
			result.add((SigningCertificate) getFactory().create(getAttrValue(i)));
		}
		return result;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}
}
