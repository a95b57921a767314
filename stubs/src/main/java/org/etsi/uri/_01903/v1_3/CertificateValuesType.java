// Stand-in for the JAXB binding generated from the XAdES 1.3.2 schema (ETSI TS 101 903, namespace
// http://uri.etsi.org/01903/v1.3.2# as the code names it), written by hand with only the members
// the code uses. Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind,
// the XAdES marshaller with javax.xml.bind.
package org.etsi.uri._01903.v1_3;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of CertificateValuesType: a list of EncapsulatedX509Certificate elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateValuesType", propOrder = { "encapsulatedX509CertificateOrOtherCertificate" })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "CertificateValuesType", propOrder = { "encapsulatedX509CertificateOrOtherCertificate" })
public class CertificateValuesType {

	// Only EncapsulatedX509Certificate is mapped here. The generated XAdES binding maps
	// OtherCertificate into this same list as well.
	@XmlElement(name = "EncapsulatedX509Certificate", type = EncapsulatedPKIDataType.class)
	@javax.xml.bind.annotation.XmlElement(name = "EncapsulatedX509Certificate", type = EncapsulatedPKIDataType.class)
	protected List<Object> encapsulatedX509CertificateOrOtherCertificate;

	public List<Object> getEncapsulatedX509CertificateOrOtherCertificate() {
		if (encapsulatedX509CertificateOrOtherCertificate == null) {
			encapsulatedX509CertificateOrOtherCertificate = new ArrayList<>();
		}
		return this.encapsulatedX509CertificateOrOtherCertificate;
	}

}
