// Stand-in for the JAXB binding generated from the XAdES 1.3.2 schema (ETSI TS 101 903, namespace
// http://uri.etsi.org/01903/v1.3.2# as the code names it), written by hand with only the members
// the code uses. Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind,
// the XAdES marshaller with javax.xml.bind.
package org.etsi.uri._01903.v1_3;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.w3._2000._09.xmldsig.DigestMethodType;

/**
 * Binding of DigestAlgAndValueType: a digest method (XML-DSig) and the digest value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigestAlgAndValueType", propOrder = { "digestMethod", "digestValue" })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "DigestAlgAndValueType", propOrder = { "digestMethod", "digestValue" })
public class DigestAlgAndValueType {

	@XmlElement(name = "DigestMethod", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
	@javax.xml.bind.annotation.XmlElement(name = "DigestMethod", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
	protected DigestMethodType digestMethod;

	@XmlElement(name = "DigestValue", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
	@javax.xml.bind.annotation.XmlElement(name = "DigestValue", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
	protected byte[] digestValue;

	public DigestMethodType getDigestMethod() {
		return digestMethod;
	}

	public void setDigestMethod(DigestMethodType value) {
		this.digestMethod = value;
	}

	public byte[] getDigestValue() {
		return digestValue;
	}

	public void setDigestValue(byte[] value) {
		this.digestValue = value;
	}

}
