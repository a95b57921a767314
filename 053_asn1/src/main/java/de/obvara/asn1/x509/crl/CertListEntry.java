/*
 * Maps one CRL entry onto fixed child positions of its value holder: 0 is the certificate serial
 * number, 1 the revocation date and 2 the extensions. Each getter wraps the child at its position
 * through the matching factory, and each setter writes into the same position, so a getter and
 * setter of one field always address one slot.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Extensions;
import de.obvara.asn1.x509.Time;

public class CertListEntry extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertListEntry> {
	}

	static public final CertListEntry.Factory FACTORY = new CertListEntry.Factory();

	/**
	 * Position 2 is used as is, with no test for whether the entry has a third child.
	 */
	public Extensions getExtensions() {
		return Extensions.FACTORY.create(getValueHolder().getChild(2));
	}

	public Time getRevocationDate() {
		ASN1ValueHolder o = getValueHolder().getChild(1);
		return Time.FACTORY.create(o);
	}

	public CertificateSerialNumber getUserCertificate() {
		return CertificateSerialNumber.FACTORY.create(getValueHolder().getChild(
				0));
	}

	public void setExtensions(Extensions extensions) {
		getValueHolder().setChild(2, extensions);
	}

	public void setRevocationDate(Time revocationDate) {
		getValueHolder().setChild(1, revocationDate);
	}

	public void setUserCertificate(CertificateSerialNumber userCertificate) {
		getValueHolder().setChild(0, userCertificate);
	}
}
