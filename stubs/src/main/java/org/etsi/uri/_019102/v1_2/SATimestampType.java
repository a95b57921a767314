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

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Binding of SATimestampType: a time stamp attribute: its time and the time stamp validation object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SATimestampType", propOrder = { "timeStampValue", "attributeObject" })
public class SATimestampType extends AttributeBaseType {

	@XmlElement(name = "TimeStampValue")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar timeStampValue;

	@XmlElement(name = "AttributeObject")
	protected List<VOReferenceType> attributeObject;

	public XMLGregorianCalendar getTimeStampValue() {
		return timeStampValue;
	}

	public void setTimeStampValue(XMLGregorianCalendar value) {
		this.timeStampValue = value;
	}

	public List<VOReferenceType> getAttributeObject() {
		if (attributeObject == null) {
			attributeObject = new ArrayList<>();
		}
		return this.attributeObject;
	}
}
