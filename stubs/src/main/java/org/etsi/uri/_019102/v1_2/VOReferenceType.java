// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of VOReferenceType: a reference to validation objects (by id) with optional extra content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VOReferenceType", propOrder = { "any" })
public class VOReferenceType {

	@XmlAnyElement(lax = true)
	protected Object any;

	@XmlAttribute(name = "VOReference", required = true)
	@XmlIDREF
	@XmlSchemaType(name = "IDREFS")
	protected List<Object> voReference;

	public Object getAny() {
		return any;
	}

	public void setAny(Object value) {
		this.any = value;
	}

	public List<Object> getVOReference() {
		if (voReference == null) {
			voReference = new ArrayList<>();
		}
		return this.voReference;
	}
}
