// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of CertificateChainType: the certificate chain of a signature, as validation object references.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateChainType", propOrder = { "signingCertificate", "intermediateCertificate", "trustAnchor" })
public class CertificateChainType {

	@XmlElement(name = "SigningCertificate")
	protected VOReferenceType signingCertificate;

	@XmlElement(name = "IntermediateCertificate")
	protected List<VOReferenceType> intermediateCertificate;

	@XmlElement(name = "TrustAnchor")
	protected VOReferenceType trustAnchor;

	public VOReferenceType getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(VOReferenceType value) {
		this.signingCertificate = value;
	}

	public List<VOReferenceType> getIntermediateCertificate() {
		if (intermediateCertificate == null) {
			intermediateCertificate = new ArrayList<>();
		}
		return this.intermediateCertificate;
	}

	public VOReferenceType getTrustAnchor() {
		return trustAnchor;
	}

	public void setTrustAnchor(VOReferenceType value) {
		this.trustAnchor = value;
	}
}
