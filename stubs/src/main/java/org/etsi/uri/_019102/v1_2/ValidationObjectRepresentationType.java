// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;

/**
 * Binding of ValidationObjectRepresentationType: the content of a validation object: direct, base64, digest or URI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationObjectRepresentationType", propOrder = { "direct", "base64", "digestAlgAndValue", "uri" })
public class ValidationObjectRepresentationType {

	@XmlElement(name = "direct")
	protected Object direct;

	@XmlElement(name = "base64")
	protected byte[] base64;

	@XmlElement(name = "DigestAlgAndValue")
	protected DigestAlgAndValueType digestAlgAndValue;

	@XmlElement(name = "URI")
	@XmlSchemaType(name = "anyURI")
	protected String uri;

	public Object getDirect() {
		return direct;
	}

	public void setDirect(Object value) {
		this.direct = value;
	}

	public byte[] getBase64() {
		return base64;
	}

	public void setBase64(byte[] value) {
		this.base64 = value;
	}

	public DigestAlgAndValueType getDigestAlgAndValue() {
		return digestAlgAndValue;
	}

	public void setDigestAlgAndValue(DigestAlgAndValueType value) {
		this.digestAlgAndValue = value;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String value) {
		this.uri = value;
	}
}
