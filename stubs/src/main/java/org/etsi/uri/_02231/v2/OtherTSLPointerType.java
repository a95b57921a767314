// Stand-in for the JAXB binding generated from the ETSI trusted list schema (TS 119 612 / TS 102 231 v2,
// namespace http://uri.etsi.org/02231/v2# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlSchemaType;

/**
 * Binding of OtherTSLPointerType: location, signer identities and additional information of a
 * pointed-to trusted list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherTSLPointerType", propOrder = { "serviceDigitalIdentities", "tslLocation",
		"additionalInformation" })
public class OtherTSLPointerType {

	@XmlElement(name = "ServiceDigitalIdentities")
	protected ServiceDigitalIdentityListType serviceDigitalIdentities;

	@XmlElement(name = "TSLLocation", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String tslLocation;

	@XmlElement(name = "AdditionalInformation")
	protected AdditionalInformationType additionalInformation;

	public ServiceDigitalIdentityListType getServiceDigitalIdentities() {
		return serviceDigitalIdentities;
	}

	public String getTSLLocation() {
		return tslLocation;
	}

	public AdditionalInformationType getAdditionalInformation() {
		return additionalInformation;
	}

}
