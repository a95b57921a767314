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
 * Binding of TSPServiceInformationType: type, name, identity, status and extensions of a service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPServiceInformationType", propOrder = { "serviceTypeIdentifier", "serviceName",
		"serviceDigitalIdentity", "serviceStatus", "statusStartingTime", "serviceInformationExtensions" })
public class TSPServiceInformationType {

	// Binds only these; the generated class also binds description, supply points and definition
	// URIs, dropped here on unmarshal.
	@XmlElement(name = "ServiceTypeIdentifier", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String serviceTypeIdentifier;

	@XmlElement(name = "ServiceName", required = true)
	protected InternationalNamesType serviceName;

	@XmlElement(name = "ServiceDigitalIdentity", required = true)
	protected DigitalIdentityListType serviceDigitalIdentity;

	@XmlElement(name = "ServiceStatus", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String serviceStatus;

	@XmlElement(name = "StatusStartingTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar statusStartingTime;

	@XmlElement(name = "ServiceInformationExtensions")
	protected ExtensionsListType serviceInformationExtensions;

	public String getServiceTypeIdentifier() {
		return serviceTypeIdentifier;
	}

	public InternationalNamesType getServiceName() {
		return serviceName;
	}

	public DigitalIdentityListType getServiceDigitalIdentity() {
		return serviceDigitalIdentity;
	}

	public String getServiceStatus() {
		return serviceStatus;
	}

	public XMLGregorianCalendar getStatusStartingTime() {
		return statusStartingTime;
	}

	public ExtensionsListType getServiceInformationExtensions() {
		return serviceInformationExtensions;
	}

}
