// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of SignatureAttributesType: the attributes of a signature; each entry is a JAXBElement naming the attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureAttributesType", propOrder = { "signingTimeOrSigningCertificateOrDataObjectFormat" })
public class SignatureAttributesType {

	// The generated class also declares SigningTime, SigningCertificate, DataObjectFormat and
	// others; here such elements fall to the lax any-element mapping.
	@XmlElementRefs({
			@XmlElementRef(name = "SignatureTimeStamp", namespace = "http://uri.etsi.org/19102/v1.2.1#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "DocTimeStamp", namespace = "http://uri.etsi.org/19102/v1.2.1#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "SignerRole", namespace = "http://uri.etsi.org/19102/v1.2.1#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "Reason", namespace = "http://uri.etsi.org/19102/v1.2.1#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "Name", namespace = "http://uri.etsi.org/19102/v1.2.1#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "ContactInfo", namespace = "http://uri.etsi.org/19102/v1.2.1#", type = JAXBElement.class, required = false)
	})
	@XmlAnyElement(lax = true)
	protected List<Object> signingTimeOrSigningCertificateOrDataObjectFormat;

	public List<Object> getSigningTimeOrSigningCertificateOrDataObjectFormat() {
		if (signingTimeOrSigningCertificateOrDataObjectFormat == null) {
			signingTimeOrSigningCertificateOrDataObjectFormat = new ArrayList<>();
		}
		return this.signingTimeOrSigningCertificateOrDataObjectFormat;
	}
}
