/*
 * Decodes a version 1 holder from a single tagged value.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * Version 1 subject: [0] baseCertificateID or [1] subjectName.
 */
public class AttributeCertificateSubjectV1 extends AttributeCertificateSubject {

	static public class Factory extends ASN1Based.Factory<AttributeCertificateSubjectV1> {
	};

	static public final AttributeCertificateSubjectV1.Factory FACTORY = new AttributeCertificateSubjectV1.Factory();

	@Override
	protected void read() {
		this.version = 0;
		// The holder must be a tagged object or the cast fails. Tag 0 fills the base certificate
		// id and tag 1 fills the entity name; any other tag leaves both null, with version still
		// 0.
		ASN1TaggedObject tagged = (ASN1TaggedObject) toASN1Primitive();
		switch (tagged.getTagNo()) {
		case 0: {
			this.baseCertificateId = IssuerSerial.FACTORY.create(tagged.getObject());
			break;
		}
		case 1: {
			this.entityName = GeneralNames.FACTORY.create(tagged.getObject());
			break;
		}
		}
	}

}
