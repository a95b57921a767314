// Stand-in for the JAXB binding generated from the ETSI trusted list schema (TS 119 612 / TS 102 231 v2,
// namespace http://uri.etsi.org/02231/v2# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of TrustStatusListType, the root type of a trusted list (element TrustServiceStatusList).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustStatusListType", propOrder = { "schemeInformation", "trustServiceProviderList" })
public class TrustStatusListType {

	// Unlike the generated class, Signature and TSLTag are unbound.
	@XmlElement(name = "SchemeInformation", required = true)
	protected TSLSchemeInformationType schemeInformation;

	@XmlElement(name = "TrustServiceProviderList")
	protected TrustServiceProviderListType trustServiceProviderList;

	public TSLSchemeInformationType getSchemeInformation() {
		return schemeInformation;
	}

	public TrustServiceProviderListType getTrustServiceProviderList() {
		return trustServiceProviderList;
	}

}
