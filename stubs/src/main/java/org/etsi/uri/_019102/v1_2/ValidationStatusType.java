// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of ValidationStatusType: a main indication, sub indications and associated report data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationStatusType", propOrder = { "mainIndication", "subIndication", "associatedValidationReportData" })
public class ValidationStatusType {

	@XmlElement(name = "MainIndication")
	@XmlSchemaType(name = "anyURI")
	protected String mainIndication;

	@XmlElement(name = "SubIndication")
	@XmlSchemaType(name = "anyURI")
	protected List<String> subIndication;

	@XmlElement(name = "AssociatedValidationReportData")
	protected List<ValidationReportDataType> associatedValidationReportData;

	public String getMainIndication() {
		return mainIndication;
	}

	public void setMainIndication(String value) {
		this.mainIndication = value;
	}

	public List<String> getSubIndication() {
		if (subIndication == null) {
			subIndication = new ArrayList<>();
		}
		return this.subIndication;
	}

	public List<ValidationReportDataType> getAssociatedValidationReportData() {
		if (associatedValidationReportData == null) {
			associatedValidationReportData = new ArrayList<>();
		}
		return this.associatedValidationReportData;
	}
}
