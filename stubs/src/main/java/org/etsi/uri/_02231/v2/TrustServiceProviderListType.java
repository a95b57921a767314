// Stand-in for the JAXB binding generated from the ETSI trusted list schema (TS 119 612 / TS 102 231 v2,
// namespace http://uri.etsi.org/02231/v2# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of TrustServiceProviderListType: the trust service providers of a list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustServiceProviderListType", propOrder = { "trustServiceProvider" })
public class TrustServiceProviderListType {

	@XmlElement(name = "TrustServiceProvider", required = true)
	protected List<TSPType> trustServiceProvider;

	public List<TSPType> getTrustServiceProvider() {
		if (trustServiceProvider == null) {
			trustServiceProvider = new ArrayList<>();
		}
		return this.trustServiceProvider;
	}

}
