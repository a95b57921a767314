package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A certificate extension without dedicated type: its raw value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtGenericType", propOrder = { "value" })
public class ExtGenericType extends ExtensionBaseType {

	// Marshalled as base64 text, the JAXB default for byte arrays.
	@XmlElement(name = "Value", required = true)
	protected byte[] value;

	public void setValue(byte[] value) {
		this.value = value;
	}

}
