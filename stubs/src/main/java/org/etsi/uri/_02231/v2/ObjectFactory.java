// Stand-in for the JAXB binding generated from the ETSI trusted list schema (TS 119 612 / TS 102 231 v2,
// namespace http://uri.etsi.org/02231/v2# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Factory of the trusted list elements: AdditionalServiceInformation, which service extensions
 * carry and the code expects as JAXBElement.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _AdditionalServiceInformation_QNAME = new QName(
			"http://uri.etsi.org/02231/v2#", "AdditionalServiceInformation");

	/**
	 * Declares one element only; the generated factory declares every global element.
	 */
	public ObjectFactory() {
	}

	@XmlElementDecl(namespace = "http://uri.etsi.org/02231/v2#", name = "AdditionalServiceInformation")
	public JAXBElement<AdditionalServiceInformationType> createAdditionalServiceInformation(
			AdditionalServiceInformationType value) {
		return new JAXBElement<>(_AdditionalServiceInformation_QNAME, AdditionalServiceInformationType.class,
				null, value);
	}

}
