// Stand-in for the JAXB binding generated from the ETSI trusted list schema (TS 119 612 / TS 102 231 v2,
// namespace http://uri.etsi.org/02231/v2# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlSchemaType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Binding of TSLSchemeInformationType: operator, territory, pointers and dates of a trusted list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSLSchemeInformationType", propOrder = { "schemeOperatorName", "schemeTerritory",
		"pointersToOtherTSL", "listIssueDateTime", "nextUpdate" })
public class TSLSchemeInformationType {

	// Binds only these elements; unlike the generated class, other scheme information elements are
	// dropped on unmarshal.
	@XmlElement(name = "SchemeOperatorName", required = true)
	protected InternationalNamesType schemeOperatorName;

	@XmlElement(name = "SchemeTerritory")
	protected String schemeTerritory;

	@XmlElement(name = "PointersToOtherTSL")
	protected OtherTSLPointersType pointersToOtherTSL;

	@XmlElement(name = "ListIssueDateTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar listIssueDateTime;

	@XmlElement(name = "NextUpdate", required = true)
	protected NextUpdateType nextUpdate;

	public InternationalNamesType getSchemeOperatorName() {
		return schemeOperatorName;
	}

	public String getSchemeTerritory() {
		return schemeTerritory;
	}

	public OtherTSLPointersType getPointersToOtherTSL() {
		return pointersToOtherTSL;
	}

	public XMLGregorianCalendar getListIssueDateTime() {
		return listIssueDateTime;
	}

	public NextUpdateType getNextUpdate() {
		return nextUpdate;
	}

}
