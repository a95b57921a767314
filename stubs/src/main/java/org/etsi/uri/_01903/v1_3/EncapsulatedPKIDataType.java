// Stand-in for the JAXB binding generated from the XAdES 1.3.2 schema (ETSI TS 101 903, namespace
// http://uri.etsi.org/01903/v1.3.2# as the code names it), written by hand with only the members
// the code uses. Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind,
// the XAdES marshaller with javax.xml.bind.
package org.etsi.uri._01903.v1_3;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Binding of EncapsulatedPKIDataType: base64 encoded PKI data with its Encoding URI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncapsulatedPKIDataType", propOrder = { "value" })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "EncapsulatedPKIDataType", propOrder = { "value" })
public class EncapsulatedPKIDataType {

	@XmlValue
	@javax.xml.bind.annotation.XmlValue
	protected byte[] value;

	// This stub has no Id attribute. The XAdES EncapsulatedPKIDataType allows an Id attribute
	// besides Encoding.
	@XmlAttribute(name = "Encoding")
	@XmlSchemaType(name = "anyURI")
	@javax.xml.bind.annotation.XmlAttribute(name = "Encoding")
	@javax.xml.bind.annotation.XmlSchemaType(name = "anyURI")
	protected String encoding;

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String value) {
		this.encoding = value;
	}

}
