// Stand-in for the JAXB binding generated from the XAdES 1.3.2 schema (ETSI TS 101 903, namespace
// http://uri.etsi.org/01903/v1.3.2# as the code names it), written by hand with only the members
// the code uses. Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind,
// the XAdES marshaller with javax.xml.bind.
package org.etsi.uri._01903.v1_3;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.w3._2000._09.xmldsig.CanonicalizationMethodType;

/**
 * Binding of XAdESTimeStampType: a canonicalization method and the encapsulated time stamps.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XAdESTimeStampType", propOrder = { "canonicalizationMethod", "encapsulatedTimeStampOrXMLTimeStamp" })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "XAdESTimeStampType", propOrder = { "canonicalizationMethod", "encapsulatedTimeStampOrXMLTimeStamp" })
public class XAdESTimeStampType {

	@XmlElement(name = "CanonicalizationMethod", namespace = "http://www.w3.org/2000/09/xmldsig#")
	@javax.xml.bind.annotation.XmlElement(name = "CanonicalizationMethod", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected CanonicalizationMethodType canonicalizationMethod;

	// Only EncapsulatedTimeStamp is mapped here. The generated binding also maps XMLTimeStamp in
	// this list, so this stub cannot marshal an XML time stamp.
	@XmlElements({ @XmlElement(name = "EncapsulatedTimeStamp", type = EncapsulatedPKIDataType.class) })
	@javax.xml.bind.annotation.XmlElements({ @javax.xml.bind.annotation.XmlElement(name = "EncapsulatedTimeStamp", type = EncapsulatedPKIDataType.class) })
	protected List<Object> encapsulatedTimeStampOrXMLTimeStamp;

	public CanonicalizationMethodType getCanonicalizationMethod() {
		return canonicalizationMethod;
	}

	public void setCanonicalizationMethod(CanonicalizationMethodType value) {
		this.canonicalizationMethod = value;
	}

	public List<Object> getEncapsulatedTimeStampOrXMLTimeStamp() {
		if (encapsulatedTimeStampOrXMLTimeStamp == null) {
			encapsulatedTimeStampOrXMLTimeStamp = new ArrayList<>();
		}
		return this.encapsulatedTimeStampOrXMLTimeStamp;
	}

}
