package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * A validation of another kind than the dedicated ones, named by its type, with its status.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherValidationType", propOrder = { "type", "validationStatus" })
public class OtherValidationType {

	// Both elements are required and written in propOrder sequence, Type first.
	@XmlElement(name = "Type", required = true)
	protected String type;

	@XmlElement(name = "ValidationStatus", required = true)
	protected ValidationStatusType validationStatus;

	// There are no setters; JAXB fills the values through the fields.
	public String getType() {
		return type;
	}

	public ValidationStatusType getValidationStatus() {
		return validationStatus;
	}

}
