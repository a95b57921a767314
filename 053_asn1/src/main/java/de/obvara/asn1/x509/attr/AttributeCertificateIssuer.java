/*
 * Decodes the issuer choice of an attribute certificate by handing its primitive to Bouncy
 * Castle's AttCertIssuer and copying the parts into this library's wrappers. The decode runs each
 * time a value holder is set, and the getters only return the stored results. A plain GeneralNames
 * issuer gives version 0 and fills only the issuer name. A V2Form gives version 1 and fills
 * whichever of its three optional parts are present.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Choice;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.x509.AttCertIssuer;
import org.bouncycastle.asn1.x509.V2Form;

/**
 * AttCertIssuer ::= CHOICE { v1Form GeneralNames, -- MUST NOT be used in this
 * profile v2Form [0] V2Form -- v2 only }
 */
public class AttributeCertificateIssuer extends ASN1Choice {

	static public class Factory extends ASN1Choice.Factory<AttributeCertificateIssuer> {
	};

	static public final AttributeCertificateIssuer.Factory FACTORY = new AttributeCertificateIssuer.Factory();

	private GeneralNames issuerName;

	private IssuerSerial baseCertificateId;

	private ObjectDigestInfo objectDigestInfo;

	/**
	 * 0 for the GeneralNames form and 1 for V2Form; it stays 0 if the issuer matches neither form.
	 */
	private int version;

	public IssuerSerial getBaseCertificateId() {
		return baseCertificateId;
	}

	public GeneralNames getIssuerName() {
		return issuerName;
	}

	public ObjectDigestInfo getObjectDigestInfo() {
		return objectDigestInfo;
	}

	public int getVersion() {
		return version;
	}

	private void read() {
		AttCertIssuer attCertIssuer = AttCertIssuer.getInstance(toASN1Primitive());
		if (attCertIssuer.getIssuer() instanceof org.bouncycastle.asn1.x509.GeneralNames) {
			this.version = 0;
			this.issuerName = GeneralNames.FACTORY.create(attCertIssuer.getIssuer());
		} else if (attCertIssuer.getIssuer() instanceof V2Form) {
			this.version = 1;
			V2Form v2Form = (V2Form) attCertIssuer.getIssuer();
			// Each V2Form part is optional, so a null part leaves the matching field null instead
			// of being wrapped.
			if (v2Form.getBaseCertificateID() != null) {
				org.bouncycastle.asn1.x509.IssuerSerial bcIssuerSerial = v2Form.getBaseCertificateID();
				this.baseCertificateId = IssuerSerial.FACTORY.create(bcIssuerSerial);
			}
			if (v2Form.getIssuerName() != null) {
				org.bouncycastle.asn1.x509.GeneralNames bcIssuerName = v2Form.getIssuerName();
				this.issuerName = GeneralNames.FACTORY.create(bcIssuerName);
			}
			if (v2Form.getObjectDigestInfo() != null) {
				org.bouncycastle.asn1.x509.ObjectDigestInfo bcObjectDigestInfo = v2Form.getObjectDigestInfo();
				this.objectDigestInfo = ObjectDigestInfo.FACTORY.create(bcObjectDigestInfo);
			}
		}
	}

	@Override
	protected void setValueHolder(ASN1ValueHolder valueHolder) {
		super.setValueHolder(valueHolder);
		read();
	}

}
