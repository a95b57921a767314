/*
 * Writes XAdES qualifying-property XML into DOM trees, either by handing JAXB-bound objects to a
 * marshaller built from one JAXBContext or by building elements directly through DOMTools. The
 * context covers the XML-DSig factory and two ETSI 01903 factories and is created once per
 * instance. If creating it fails, the error is stored and rethrown as a MarshalException on every
 * later JAXB call. The certificate helpers build Cert, CertDigest and IssuerSerial elements in the
 * v1.3.2 namespace and pass the digest itself to XMLDSigMarshaller.
 */
package de.obvara.security.method.xades.marshalling;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.marshalling.XMLDSigMarshaller;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.encoding.Base64;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XAdESMarshaller {

	/**
	 * Created before the static block below fills oidToUrn, which causes no trouble because the
	 * constructor reads no static state.
	 */
	private static final XAdESMarshaller ACTIVE = new XAdESMarshaller();

	/**
	 * Maps well known commitment type OIDs to their XAdES URIs.
	 */
	private static Map<String, String> oidToUrn = new HashMap<>();

	public static XAdESMarshaller get() {
		return ACTIVE;
	}

	public static void main(String[] args) {
		ACTIVE.getClass();
	}

	private final JAXBContext jaxbContext;

	/**
	 * Null exactly when jaxbContext was built, and non-null when it is null.
	 */
	private final MarshalException exception;
	static {
		oidToUrn.put("1.2.840.113549.1.9.16.6.5",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfApproval");
		oidToUrn.put("1.2.840.113549.1.9.16.6.6",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfCreation");
		oidToUrn.put("1.2.840.113549.1.9.16.6.3",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery");
		oidToUrn.put("1.2.840.113549.1.9.16.6.1",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin");
		oidToUrn.put("1.2.840.113549.1.9.16.6.2",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt");
		oidToUrn.put("1.2.840.113549.1.9.16.6.4",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfSender");
	}

	public XAdESMarshaller() {
		JAXBContext jaxbContext = null;
		MarshalException exception = null;
		try {
			// Catching here keeps the constructor free of checked exceptions, which the static
			// ACTIVE initialiser needs; the failure surfaces later through getJaxbContext instead.
			jaxbContext = JAXBContext.newInstance(
					org.w3._2000._09.xmldsig.ObjectFactory.class,
					org.etsi.uri._01903.v1_3.ObjectFactory.class,
					org.etsi.uri._01903.v1_4.ObjectFactory.class);
		} catch (JAXBException e) {
			exception = new MarshalException(e);
		}
		this.jaxbContext = jaxbContext;
		this.exception = exception;
	}

	protected JAXBContext getJaxbContext() throws MarshalException {
		if (exception != null) {
			// The same stored exception instance is thrown on each call, so every marshal attempt
			// fails the same way once the context could not be built.
			throw exception;
		}
		return jaxbContext;
	}

	public void marshal(Node parent, Object object) throws MarshalException {
		try {
			Marshaller marshaller = getJaxbContext().createMarshaller();
			// This property of the JAXB reference implementation installs the prefix mapper,
			// giving prefixes such as xades132 and ds; a JAXB implementation that rejects it
			// throws a PropertyException, which is a JAXBException and so becomes a
			// MarshalException.
			marshaller.setProperty(
					"com.sun.xml.bind.namespacePrefixMapper",
					new XAdESNamespacePrefixMapper());
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
					Boolean.TRUE);
			marshaller.marshal(object, parent);
		} catch (JAXBException e) {
			throw new MarshalException(e);
		}
	}

	/**
	 * Same as the two-argument marshal but without the prefix mapper, so JAXB chooses the
	 * namespace prefixes itself.
	 */
	public void marshal(XMLCryptoContext context, Node parent, Object object)
			throws MarshalException {
		try {
			Marshaller marshaller = getJaxbContext().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
					Boolean.TRUE);
			marshaller.marshal(object, parent);
		} catch (JAXBException e) {
			throw new MarshalException(e);
		}
	}

	/**
	 * Builds CertDigest from the SHA256 digest of the encoded certificate, then IssuerSerial; an
	 * encoding or digest error is wrapped in MarshalException and thrown before IssuerSerial is
	 * written.
	 */
	public void marshalCert(XMLCryptoContext context, Node parent,
			IX509PublicKeyCertificate certificate) throws MarshalException {
		Element certElement = DOMTools.createChild(context, parent,
				"http://uri.etsi.org/01903/v1.3.2#", "Cert");
		try {
			IDigest digest = DigestTools.createDigester("SHA256").digest(
					certificate.getEncoded());
			Element certDigestElement = DOMTools.createChild(context,
					certElement, "http://uri.etsi.org/01903/v1.3.2#",
					"CertDigest");
			XMLDSigMarshaller.get().marshalDigestAlgAndValue(context,
					certDigestElement, digest);
		} catch (GeneralSecurityException e) {
			throw new MarshalException(e);
		}
		marshalIssuerSerial(context, certElement, certificate);
	}

	/**
	 * Like marshalCert but writes only the digest part, with no IssuerSerial, as in the sample
	 * structure below.
	 */
	public void marshalCertV2(XMLCryptoContext context, Node parent,
			IX509PublicKeyCertificate certificate) throws MarshalException {
		//
		// <xades132:Cert>
		// 		<xades132:CertDigest>
		//		<ds:DigestMethod Algorithm="http://www.w3.org/2001/04/xmlenc#sha256" />
		//		<ds:DigestValue>11861898D55953A6AE4D98504A3E119095FB06E0E161FE2B6C9441A064D6FBCC</ds:DigestValue>
		//		</xades132:CertDigest>
		//	</xades132:Cert>
		//
		Element certElement = DOMTools.createChild(context, parent,
				"http://uri.etsi.org/01903/v1.3.2#", "Cert");
		try {
			IDigest digest = DigestTools.createDigester("SHA256").digest(
					certificate.getEncoded());
			Element certDigestElement = DOMTools.createChild(context,
					certElement, "http://uri.etsi.org/01903/v1.3.2#",
					"CertDigest");
			XMLDSigMarshaller.get().marshalDigestAlgAndValue(context,
					certDigestElement, digest);
		} catch (GeneralSecurityException e) {
			throw new MarshalException(e);
		}
	}

	/**
	 * Fills an existing element rather than creating one: Encoding is set to the DER URI and any
	 * existing children are replaced by the Base64 text of the encoded certificate.
	 */
	public void marshalEncapsulatedPKIDataType(XMLCryptoContext context,
			Element element, IX509Certificate certificate)
			throws MarshalException {
		try {
			element.setAttribute("Encoding",
					"http://uri.etsi.org/01903/v1.2.2#DER");
			element.setTextContent(new String(Base64.encode(certificate
					.getEncoded())));
		} catch (CertificateEncodingException e) {
			throw new MarshalException(e);
		}
	}

	//	<xades132:IssuerSerial>
	//	<ds:X509IssuerName>...</ds:X509IssuerName>
	//	<ds:X509SerialNumber>...</ds:X509SerialNumber>
	//	</xades132:IssuerSerial>
	public void marshalIssuerSerial(XMLCryptoContext context, Node parent,
			IX509PublicKeyCertificate certificate) throws MarshalException {
		Element issuerSerialElement = DOMTools.createChild(context, parent,
				"http://uri.etsi.org/01903/v1.3.2#", "IssuerSerial");

		Element x509IssuerNameElement = DOMTools.createChild(context,
				issuerSerialElement, XMLSignature.XMLNS, "X509IssuerName");
		// String.valueOf writes the text "null" instead of throwing if either getter returns null;
		// the issuer name is the principal's toString form.
		x509IssuerNameElement.setTextContent(String.valueOf(certificate
				.getIssuerX500Principal()));

		Element x509SerialNumberElement = DOMTools.createChild(context,
				issuerSerialElement, XMLSignature.XMLNS, "X509SerialNumber");
		x509SerialNumberElement.setTextContent(String.valueOf(certificate
				.getSerialNumber()));
	}

	/**
	 * Known commitment OIDs become their XAdES URI with no Qualifier; any other value, null
	 * included, becomes "urn:oid:" plus the value with Qualifier="OIDAsURN". Example:
	 * 1.2.840.113549.1.9.16.6.1 yields the ProofOfOrigin URI, while 1.2.3 yields urn:oid:1.2.3
	 * with the qualifier set.
	 */
	public void marshalObjectIdentifierType(XMLCryptoContext context,
			Node parent, String oid) throws DOMException {
		Element identifierElement = DOMTools.createChild(context, parent,
				"http://uri.etsi.org/01903/v1.3.2#", "Identifier");
		String value = oidToUrn.get(oid);
		if (value == null) {
			value = "urn:oid:" + oid;
			identifierElement.setAttribute("Qualifier", "OIDAsURN");
		}
		identifierElement.setTextContent(value);
	}

}
