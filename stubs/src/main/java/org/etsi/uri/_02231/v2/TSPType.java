// Stand-in for the JAXB binding generated from the ETSI trusted list schema (TS 119 612 / TS 102 231 v2,
// namespace http://uri.etsi.org/02231/v2# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of TSPType: a trust service provider with its services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPType", propOrder = { "tspInformation", "tspServices" })
public class TSPType {

	@XmlElement(name = "TSPInformation", required = true)
	protected TSPInformationType tspInformation;

	@XmlElement(name = "TSPServices", required = true)
	protected TSPServicesListType tspServices;

	public TSPInformationType getTSPInformation() {
		return tspInformation;
	}

	public TSPServicesListType getTSPServices() {
		return tspServices;
	}

}
