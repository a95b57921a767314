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
 * Binding of OCSPValuesType: a list of EncapsulatedOCSPValue elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OCSPValuesType", propOrder = { "encapsulatedOCSPValue" })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "OCSPValuesType", propOrder = { "encapsulatedOCSPValue" })
public class OCSPValuesType {

	@XmlElement(name = "EncapsulatedOCSPValue", type = EncapsulatedPKIDataType.class)
	@javax.xml.bind.annotation.XmlElement(name = "EncapsulatedOCSPValue", type = EncapsulatedPKIDataType.class)
	protected List<EncapsulatedPKIDataType> encapsulatedOCSPValue;

	public List<EncapsulatedPKIDataType> getEncapsulatedOCSPValue() {
		if (encapsulatedOCSPValue == null) {
			encapsulatedOCSPValue = new ArrayList<>();
		}
		return this.encapsulatedOCSPValue;
	}

}
