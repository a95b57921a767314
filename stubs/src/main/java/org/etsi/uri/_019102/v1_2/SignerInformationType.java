// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of SignerInformationType: the signer of a signature: the signer certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignerInformationType", propOrder = { "signerCertificate" })
public class SignerInformationType {

	@XmlElement(name = "SignerCertificate")
	protected VOReferenceType signerCertificate;

	@XmlAttribute(name = "Pseudonym")
	protected Boolean pseudonym;

	public VOReferenceType getSignerCertificate() {
		return signerCertificate;
	}

	public void setSignerCertificate(VOReferenceType value) {
		this.signerCertificate = value;
	}

	public Boolean isPseudonym() {
		return pseudonym;
	}

	public void setPseudonym(Boolean value) {
		this.pseudonym = value;
	}
}
