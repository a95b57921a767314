// Stand-in for the JAXB binding generated from the XAdES 1.4.1 schema (ETSI TS 101 903, namespace
// http://uri.etsi.org/01903/v1.4.1# as the code names it), written by hand with only the members
// the code uses. Annotated for javax.xml.bind, the API of the XAdES marshaller that uses it.
package org.etsi.uri._01903.v1_4;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory for the XAdES 1.4.1 elements the XAdES marshaller writes.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _TimeStampValidationData_QNAME = new QName("http://uri.etsi.org/01903/v1.4.1#", "TimeStampValidationData");

	public ObjectFactory() {
	}

	@XmlElementDecl(namespace = "http://uri.etsi.org/01903/v1.4.1#", name = "TimeStampValidationData")
	public JAXBElement<ValidationDataType> createTimeStampValidationData(ValidationDataType value) {
		return new JAXBElement<>(_TimeStampValidationData_QNAME, ValidationDataType.class, null, value);
	}

}
