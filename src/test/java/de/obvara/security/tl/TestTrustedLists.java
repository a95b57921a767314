package de.obvara.security.tl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;

/**
 * Makes trusted lists for tests: throwaway keys and certificates, trusted list XML in the ETSI
 * shape the binding reads, and an enveloped XML signature over it.
 */
public final class TestTrustedLists {

	/**
	 * Namespace bound to the tsl prefix of the root that trustedList writes. The fragments from
	 * pointer and caService declare no prefixes, so they parse only inside that root.
	 */
	public static final String TSL_NS = "http://uri.etsi.org/02231/v2#";

	/**
	 * Written as the MimeType of every pointer.
	 */
	public static final String MIME_TSL = "application/vnd.etsi.tsl+xml";

	/**
	 * Each call makes a new 2048-bit pair, so a list and the pointer naming its signer must share
	 * the same pair to match.
	 */
	public static KeyPair rsaKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** A self-signed certificate; a CA certificate if {@code ca}, else a signing certificate. */
	public static X509Certificate certificate(String dn, KeyPair keys, boolean ca) throws Exception {
		// One instant gives both the serial and the validity.
		Instant now = Instant.now();
		// The serial is the creation time in milliseconds, so two certificates made in the same
		// millisecond share a serial. Issuer and subject are the same name, which makes the
		// certificate self-signed. Validity starts a day back so a check made right after creation
		// falls inside it, and ends 365 days ahead.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(dn),
				BigInteger.valueOf(now.toEpochMilli()), Date.from(now.minus(1, ChronoUnit.DAYS)),
				Date.from(now.plus(365, ChronoUnit.DAYS)), new X500Name(dn), keys.getPublic());
		// Critical basic constraints: cA is true only for a CA certificate.
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		// A CA may sign certificates and CRLs; any other certificate only signs data, with
		// non-repudiation.
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		// Signed with its own private key as SHA256withRSA, so the pair must be RSA.
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	/** A pointer to another trusted list, signed by the holder of {@code signer}. */
	public static String pointer(String location, X509Certificate signer) throws Exception {
		// The certificate goes in as bare base64 DER, with no PEM armour.
		return "<tsl:OtherTSLPointer><tsl:ServiceDigitalIdentities><tsl:ServiceDigitalIdentity><tsl:DigitalId>"
				+ "<tsl:X509Certificate>" + base64(signer) + "</tsl:X509Certificate>"
				+ "</tsl:DigitalId></tsl:ServiceDigitalIdentity></tsl:ServiceDigitalIdentities>"
				+ "<tsl:TSLLocation>" + location + "</tsl:TSLLocation>"
				+ "<tsl:AdditionalInformation><tsl:OtherInformation><tslx:MimeType>" + MIME_TSL
				+ "</tslx:MimeType></tsl:OtherInformation></tsl:AdditionalInformation></tsl:OtherTSLPointer>";
	}

	/** A qualified CA service with its certificate. */
	public static String caService(String name, X509Certificate ca) throws Exception {
		// The status is always granted, with a fixed starting time, so a check against that time
		// always passes.
		return "<tsl:TSPService><tsl:ServiceInformation>"
				+ "<tsl:ServiceTypeIdentifier>" + ETSIServiceTypes.URI_CA_QC + "</tsl:ServiceTypeIdentifier>"
				+ "<tsl:ServiceName><tsl:Name xml:lang=\"en\">" + name + "</tsl:Name></tsl:ServiceName>"
				+ "<tsl:ServiceDigitalIdentity><tsl:DigitalId><tsl:X509Certificate>" + base64(ca)
				+ "</tsl:X509Certificate></tsl:DigitalId></tsl:ServiceDigitalIdentity>"
				+ "<tsl:ServiceStatus>http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted</tsl:ServiceStatus>"
				+ "<tsl:StatusStartingTime>2020-01-01T00:00:00Z</tsl:StatusStartingTime>"
				+ "</tsl:ServiceInformation></tsl:TSPService>";
	}

	/** Trusted list XML with the given pointers and services (either may be empty). */
	public static String trustedList(String territory, String operator, List<String> pointers, List<String> services) {
		// The issue date and NextUpdate come from the same instant.
		Instant now = Instant.now();
		StringBuilder xml = new StringBuilder();
		// The signature references the whole document ("" in sign), not this Id.
		xml.append("<tsl:TrustServiceStatusList xmlns:tsl=\"").append(TSL_NS)
				.append("\" xmlns:tslx=\"http://uri.etsi.org/02231/v2/additionaltypes#\" Id=\"tsl\">");
		xml.append("<tsl:SchemeInformation><tsl:SchemeOperatorName><tsl:Name xml:lang=\"en\">").append(operator)
				.append("</tsl:Name></tsl:SchemeOperatorName><tsl:SchemeTerritory>").append(territory)
				.append("</tsl:SchemeTerritory>");
		// An empty list leaves out PointersToOtherTSL, which must still come before
		// ListIssueDateTime.
		if (!pointers.isEmpty()) {
			xml.append("<tsl:PointersToOtherTSL>").append(String.join("", pointers)).append("</tsl:PointersToOtherTSL>");
		}
		// Instant prints as ISO-8601 UTC with a Z. Truncating drops the fraction, so both times
		// have whole seconds. NextUpdate is 30 days after issue.
		xml.append("<tsl:ListIssueDateTime>").append(now.truncatedTo(ChronoUnit.SECONDS))
				.append("</tsl:ListIssueDateTime><tsl:NextUpdate><tsl:dateTime>")
				.append(now.plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS))
				.append("</tsl:dateTime></tsl:NextUpdate></tsl:SchemeInformation>");
		// With no services, no provider list is written. Otherwise all services sit in one
		// provider named after the operator plus " TSP".
		if (!services.isEmpty()) {
			xml.append("<tsl:TrustServiceProviderList><tsl:TrustServiceProvider><tsl:TSPInformation><tsl:TSPName>")
					.append("<tsl:Name xml:lang=\"en\">").append(operator).append(" TSP</tsl:Name></tsl:TSPName>")
					.append("</tsl:TSPInformation><tsl:TSPServices>").append(String.join("", services))
					.append("</tsl:TSPServices></tsl:TrustServiceProvider></tsl:TrustServiceProviderList>");
		}
		xml.append("</tsl:TrustServiceStatusList>");
		return xml.toString();
	}

	/** The XML with an enveloped signature (RSA-SHA256, certificate in KeyInfo) as last child. */
	public static byte[] sign(String xml, KeyPair keys, X509Certificate certificate) throws Exception {
		// Without namespace awareness the prefixes would not resolve to TSL_NS, and exclusive
		// canonicalization would give a different digest.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document document = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		// URI "" digests the whole document. The enveloped transform leaves the Signature element
		// out of the digest, so the signature can sit inside what it signs.
		Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
				List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
						factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
				null, null);
		// RSA_SHA256 needs an RSA private key in keys.
		SignedInfo signedInfo = factory.newSignedInfo(
				factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(reference));
		KeyInfoFactory kif = factory.getKeyInfoFactory();
		// Only the signer certificate is carried, not a chain. A verifier takes the public key
		// from it.
		KeyInfo keyInfo = kif.newKeyInfo(List.of(kif.newX509Data(List.of(certificate))));
		// With the root as parent, the Signature is appended as its last child.
		factory.newXMLSignature(signedInfo, keyInfo)
				.sign(new DOMSignContext(keys.getPrivate(), document.getDocumentElement()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Written as is, with no indenting. Any whitespace change inside the root after signing
		// would break the digest.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	/**
	 * DER encoding in standard base64, the form the list elements hold.
	 */
	public static String base64(X509Certificate certificate) throws Exception {
		return Base64.getEncoder().encodeToString(certificate.getEncoded());
	}

	private TestTrustedLists() {
	}
}
