// Stand-in for the JAXB binding generated from the ETSI trusted list schema (TS 119 612 / TS 102 231 v2,
// namespace http://uri.etsi.org/02231/v2# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.w3._2000._09.xmldsig.KeyValueType;

/**
 * Binding of DigitalIdentityType: one of certificate, subject name, key value, subject key
 * identifier or other.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigitalIdentityType", propOrder = { "x509Certificate", "x509SubjectName", "keyValue",
		"x509SKI", "other" })
public class DigitalIdentityType {

	@XmlElement(name = "X509Certificate")
	protected byte[] x509Certificate;

	@XmlElement(name = "X509SubjectName")
	protected String x509SubjectName;

	@XmlElement(name = "KeyValue", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected KeyValueType keyValue;

	@XmlElement(name = "X509SKI")
	protected byte[] x509SKI;

	@XmlElement(name = "Other")
	protected AnyType other;

	// Unlike the generated class, these fields have no setters.
	public byte[] getX509Certificate() {
		return x509Certificate;
	}

	public String getX509SubjectName() {
		return x509SubjectName;
	}

	public KeyValueType getKeyValue() {
		return keyValue;
	}

	public byte[] getX509SKI() {
		return x509SKI;
	}

	public AnyType getOther() {
		return other;
	}

}
