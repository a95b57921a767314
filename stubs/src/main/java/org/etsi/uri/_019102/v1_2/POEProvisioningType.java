// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Binding of POEProvisioningType: when a proof of existence was provided.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "POEProvisioningType", propOrder = { "poeTime" })
public class POEProvisioningType {

	@XmlElement(name = "POETime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar poeTime;

	public XMLGregorianCalendar getPOETime() {
		return poeTime;
	}

	public void setPOETime(XMLGregorianCalendar value) {
		this.poeTime = value;
	}
}
