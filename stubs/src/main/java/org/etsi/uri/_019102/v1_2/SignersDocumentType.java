// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;

/**
 * Binding of SignersDocumentType: the signed document of a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignersDocumentType", propOrder = { "digestAlgAndValue", "signersDocumentRef" })
public class SignersDocumentType {

	@XmlElement(name = "DigestAlgAndValue")
	protected DigestAlgAndValueType digestAlgAndValue;

	@XmlElement(name = "SignersDocumentRef")
	protected VOReferenceType signersDocumentRef;

	public DigestAlgAndValueType getDigestAlgAndValue() {
		return digestAlgAndValue;
	}

	public void setDigestAlgAndValue(DigestAlgAndValueType value) {
		this.digestAlgAndValue = value;
	}

	public VOReferenceType getSignersDocumentRef() {
		return signersDocumentRef;
	}

	public void setSignersDocumentRef(VOReferenceType value) {
		this.signersDocumentRef = value;
	}
}
