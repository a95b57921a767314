// Stand-in for the JAXB binding generated from the XAdES 1.3.2 schema (ETSI TS 101 903, namespace
// http://uri.etsi.org/01903/v1.3.2# as the code names it), written by hand with only the members
// the code uses. Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind,
// the XAdES marshaller with javax.xml.bind.
package org.etsi.uri._01903.v1_3;

import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.namespace.QName;

/**
 * Factory for the XAdES 1.3.2 binding classes and the elements the XAdES marshaller writes
 * (javax.xml.bind elements, as the marshaller uses that API).
 */
@XmlRegistry
@javax.xml.bind.annotation.XmlRegistry
public class ObjectFactory {

	private final static String NS = "http://uri.etsi.org/01903/v1.3.2#";

	private final static QName _CertificateValues_QNAME = new QName(NS, "CertificateValues");

	private final static QName _RevocationValues_QNAME = new QName(NS, "RevocationValues");

	private final static QName _SignatureTimeStamp_QNAME = new QName(NS, "SignatureTimeStamp");

	public ObjectFactory() {
	}

	public DigestAlgAndValueType createDigestAlgAndValueType() {
		return new DigestAlgAndValueType();
	}

	public ObjectIdentifierType createObjectIdentifierType() {
		return new ObjectIdentifierType();
	}

	public IdentifierType createIdentifierType() {
		return new IdentifierType();
	}

	/**
	 * Element declarations here carry only the javax annotation, so a jakarta.xml.bind context
	 * built from this registry finds none of these three elements.
	 */
	@XmlElementDecl(namespace = NS, name = "CertificateValues")
	public JAXBElement<CertificateValuesType> createCertificateValues(CertificateValuesType value) {
		return new JAXBElement<>(_CertificateValues_QNAME, CertificateValuesType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "RevocationValues")
	public JAXBElement<RevocationValuesType> createRevocationValues(RevocationValuesType value) {
		return new JAXBElement<>(_RevocationValues_QNAME, RevocationValuesType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "SignatureTimeStamp")
	public JAXBElement<XAdESTimeStampType> createSignatureTimeStamp(XAdESTimeStampType value) {
		return new JAXBElement<>(_SignatureTimeStamp_QNAME, XAdESTimeStampType.class, null, value);
	}

}
