// Stand-in for the JAXB binding generated from the XAdES 1.4.1 schema (ETSI TS 101 903, namespace
// http://uri.etsi.org/01903/v1.4.1# as the code names it), written by hand with only the members
// the code uses. Annotated for javax.xml.bind, the API of the XAdES marshaller that uses it.
package org.etsi.uri._01903.v1_4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.CertificateValuesType;
import org.etsi.uri._01903.v1_3.RevocationValuesType;

/**
 * Binding of ValidationDataType: certificate and revocation values (elements of the XAdES 1.3.2
 * namespace).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationDataType", propOrder = { "certificateValues", "revocationValues" })
public class ValidationDataType {

	@XmlElement(name = "CertificateValues", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected CertificateValuesType certificateValues;

	@XmlElement(name = "RevocationValues", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected RevocationValuesType revocationValues;

	public CertificateValuesType getCertificateValues() {
		return certificateValues;
	}

	public void setCertificateValues(CertificateValuesType value) {
		this.certificateValues = value;
	}

	public RevocationValuesType getRevocationValues() {
		return revocationValues;
	}

	public void setRevocationValues(RevocationValuesType value) {
		this.revocationValues = value;
	}

}
