// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of SANameType: the signer name given in a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SANameType", propOrder = { "nameElement" })
public class SANameType extends AttributeBaseType {

	@XmlElement(name = "NameElement")
	protected String nameElement;

	public String getNameElement() {
		return nameElement;
	}

	public void setNameElement(String value) {
		this.nameElement = value;
	}
}
