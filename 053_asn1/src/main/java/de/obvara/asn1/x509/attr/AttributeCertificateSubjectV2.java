package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.x509.Holder;

/**
 * Version 2 subject (Holder): a SEQUENCE of the optional parts [0] baseCertificateID,
 * [1] entityName and [2] objectDigestInfo.
 */
public class AttributeCertificateSubjectV2 extends AttributeCertificateSubject {

	static public class Factory extends ASN1Based.Factory<AttributeCertificateSubjectV2> {
	};

	static public final AttributeCertificateSubjectV2.Factory FACTORY = new AttributeCertificateSubjectV2.Factory();

	@Override
	protected void read() {
		// Value 1 marks this V2 subject; it is set first, so it holds even if Holder parsing below
		// throws.
		this.version = 1;
		// Decoding is delegated to the Bouncy Castle Holder, which reads the implicitly tagged
		// optional parts; absent parts leave their field null.
		Holder holder = Holder.getInstance(toASN1Primitive());
		if (holder.getBaseCertificateID() != null) {
			// Absent parts are never written, so such a field keeps whatever value it held before
			// read.
			this.baseCertificateId = IssuerSerial.FACTORY.create(holder.getBaseCertificateID());
		}
		if (holder.getEntityName() != null) {
			this.entityName = GeneralNames.FACTORY.create(holder.getEntityName());
		}
		if (holder.getObjectDigestInfo() != null) {
			this.objectDigestInfo = ObjectDigestInfo.FACTORY.create(holder.getObjectDigestInfo());
		}
	}

}
