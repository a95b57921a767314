/*
 * Signing-certificate attribute whose type OID is the PKCS id_aa arc plus 47. Its Factory reports
 * that OID as the attribute type, and getFactory hands out SigningCertificateV2.FACTORY instead of
 * the inherited one.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Like SigningCertificate except it uses the SHA-2 hash.
 */
public class AttributeSigningCertificateV2 extends AttributeSigningCertificate {
	public static class Factory
			extends
				AttributeSigningCertificate.Factory<AttributeSigningCertificateV2> {

		@Override
		public String getAttributeType() {
			return ID;
		}
	}

	public static final String ID = PKCSObjectIdentifiers.id_aa + ".47";

	public static final AttributeSigningCertificateV2.Factory FACTORY = new AttributeSigningCertificateV2.Factory();

	@Override
	protected ASN1Based.Factory getFactory() {
		return SigningCertificateV2.FACTORY;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// This runs after the superclass setup, so this OID is the type a newly created attribute
		// ends up with.
		setAttrType(ID);
	}

}
