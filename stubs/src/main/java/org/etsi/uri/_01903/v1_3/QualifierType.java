// Stand-in for the JAXB binding generated from the XAdES 1.3.2 schema (ETSI TS 101 903, namespace
// http://uri.etsi.org/01903/v1.3.2# as the code names it), written by hand with only the members
// the code uses. Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind,
// the XAdES marshaller with javax.xml.bind.
package org.etsi.uri._01903.v1_3;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of the simple type QualifierType: how an OID is written as identifier.
 */
@XmlType(name = "QualifierType")
@XmlEnum
@javax.xml.bind.annotation.XmlType(name = "QualifierType")
@javax.xml.bind.annotation.XmlEnum
public enum QualifierType {

	@XmlEnumValue("OIDAsURI")
	@javax.xml.bind.annotation.XmlEnumValue("OIDAsURI")
	OID_AS_URI("OIDAsURI"),

	@XmlEnumValue("OIDAsURN")
	@javax.xml.bind.annotation.XmlEnumValue("OIDAsURN")
	OID_AS_URN("OIDAsURN");

	private final String value;

	QualifierType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

}
