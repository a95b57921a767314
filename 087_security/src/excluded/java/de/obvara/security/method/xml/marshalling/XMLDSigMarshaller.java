/*
 * Converts between XMLDSig/XAdES DOM elements and library objects in both directions. The decode
 * methods read digest method and value pairs, base64 attribute certificates, URN-qualified object
 * identifiers and signature policy qualifiers (SPURI or SPUserNotice), and report malformed input
 * as IOException or CertificateException. The marshal methods write digests, ISO date-times and
 * the same two qualifier kinds under the XAdES 1.3.2 namespace. The class holds no per-call state;
 * one instance and one shared formatter serve every caller. Qualifier decoding dispatches on the
 * element's local name, and qualifier marshalling dispatches on the qualifier's interface type.
 */
package de.obvara.security.method.xml.marshalling;

import static java.time.format.SignStyle.EXCEEDS_PAD;
import static java.time.temporal.ChronoField.DAY_OF_MONTH;
import static java.time.temporal.ChronoField.HOUR_OF_DAY;
import static java.time.temporal.ChronoField.MINUTE_OF_HOUR;
import static java.time.temporal.ChronoField.MONTH_OF_YEAR;
import static java.time.temporal.ChronoField.SECOND_OF_MINUTE;
import static java.time.temporal.ChronoField.YEAR;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.NoticeReference;
import de.obvara.security.signature.policy.common.ISPURIQualifier;
import de.obvara.security.signature.policy.common.ISPUserNoticeQualifier;
import de.obvara.security.signature.policy.common.SPURIQualifier;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifier;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class holds all functions to marshal XMLDSig specific data structures
 * into JCA classes.
 */
public class XMLDSigMarshaller {

	private static final XMLDSigMarshaller ACTIVE = new XMLDSigMarshaller();

	/**
	 * The tag name of the element holding the encoding.
	 */
	public final static String TAG_ENCODING = "Encoding";

	public static final String TAG_ENCODING_VALUE_DER = "http://uri.etsi.org/01903/v1.2.2#DER"; //$NON-NLS-1$

	public static XMLDSigMarshaller get() {
		return ACTIVE;
	}

	/**
	 * The year takes 4 to 10 digits, and a sign is printed only when it needs more than 4, so year
	 * 10000 becomes "+10000". Seconds and the offset are optional when parsing. No fraction of a
	 * second is defined, so formatting drops milliseconds; a UTC value ends in "Z".
	 */
	public static final DateTimeFormatter ISO_DATE_TIME = new DateTimeFormatterBuilder()
			.parseCaseInsensitive().appendValue(YEAR, 4, 10, EXCEEDS_PAD)
			.appendLiteral('-').appendValue(MONTH_OF_YEAR, 2).appendLiteral('-')
			.appendValue(DAY_OF_MONTH, 2).appendLiteral('T')
			.appendValue(HOUR_OF_DAY, 2).appendLiteral(':')
			.appendValue(MINUTE_OF_HOUR, 2).optionalStart().appendLiteral(':')
			.appendValue(SECOND_OF_MINUTE, 2).optionalStart().appendOffsetId()
			.toFormatter();

	private XMLDSigMarshaller() {
		super();
	}

	/**
	 * getElementsByTagNameNS searches all descendants, not just direct children, and only the
	 * first DigestMethod and the first DigestValue are used. The Algorithm URI is mapped to an
	 * OID, then to a hash algorithm name, then to a DigestAlgorithm. A missing element, an empty
	 * value or an unknown algorithm at any step raises IOException.
	 */
	public IDigest decodeDigestAlgAndValue(Element parent) throws IOException {
		NodeList digestElements = parent.getElementsByTagNameNS(
				XMLSignature.XMLNS, "DigestMethod"); //$NON-NLS-1$
		String digestMethodURI = null;
		if (digestElements.getLength() > 0) {
			Element element = (Element) digestElements.item(0);
			String ret = element.getAttribute("Algorithm"); //$NON-NLS-1$
			if (StringTools.isEmpty(ret)) {
				throw new IOException("attribute 'Algorithm' is required"); //$NON-NLS-1$
			}
			digestMethodURI = ret;
		} else {
			throw new IOException("element 'DigestMethod' is required"); //$NON-NLS-1$
		}

		NodeList digestValueElements = parent.getElementsByTagNameNS(
				XMLSignature.XMLNS, "DigestValue"); //$NON-NLS-1$
		String digestValueBase64 = null;
		byte[] digestValue;
		if (digestValueElements.getLength() > 0) {
			Element element = (Element) digestValueElements.item(0);
			String ret = element.getTextContent();
			if (StringTools.isEmpty(ret)) {
				throw new IOException(
						"element 'DigestValue' must have a base64 encoded content"); //$NON-NLS-1$
			}
			digestValueBase64 = ret;
			digestValue = Base64.decode(digestValueBase64);
		} else {
			throw new IOException("element 'DigestValue' is required"); //$NON-NLS-1$
		}
		// Because of the two-step mapping, a URI with a known OID can still be rejected below if
		// no DigestAlgorithm exists for that hash name.
		String oid = OIDTools.OID2XMLNameMap.getOIDForDigestMethod(digestMethodURI);
		if (oid == null) {
			throw new IOException("Unknown digest algorithm: " + digestMethodURI); //$NON-NLS-1$
		}
		String algorithmName = SignatureAlgorithm.getHashAlgorithmName(oid);
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(algorithmName);
		if (algorithm == null) {
			throw new IOException("Unknown digest algorithm: " + algorithmName); //$NON-NLS-1$
		}
		return DigestTools.createDigest(algorithm.getName(), digestValue);
	}

	/**
	 * The element's whole text content is base64-decoded and parsed as one attribute certificate.
	 * An IOException from decoding or parsing is rethrown as CertificateException, and the stream
	 * is closed in every case.
	 */
	public IX509AttributeCertificate decodeEncapsulatedPKIDataTypeAttributeCertificate(
			Element element) throws CertificateException, DOMException {
		InputStream in = null;
		try {
			byte[] rawData = Base64.decode(element.getTextContent());
			in = new ByteArrayInputStream(rawData);
			return X509CertificateFactory.get().createAttributeCertificate(in);
		} catch (IOException e) {
			throw new CertificateException("certificate data invalid", e); //$NON-NLS-1$
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * Reads only direct "int" children, in document order, so no children give an empty array.
	 * Integer.parseInt throws NumberFormatException for text that is not a plain integer,
	 * including text padded with whitespace.
	 */
	protected int[] decodeIntegerList(Element element) {
		Element[] ints = DOMTools.getDirectChildren(element, "int"); //$NON-NLS-1$
		int[] rc = new int[ints.length];
		for (int i = 0; i < ints.length; i++) {
			rc[i] = Integer.parseInt(ints[i].getTextContent());
		}
		return rc;
	}

	/**
	 * An absent Qualifier attribute reads as an empty string and so is rejected. For OIDAsURN, the
	 * first eight characters are removed without being checked, e.g. "urn:oid:1.2.3" gives
	 * "1.2.3".
	 */
	public String decodeObjectIdentifier(Element element) throws IOException {
		Element idElement = DOMTools.getElement(element, "Identifier"); //$NON-NLS-1$
		String qualifier = idElement.getAttribute("Qualifier"); //$NON-NLS-1$
		if ("OIDAsURN".equals(qualifier)) { //$NON-NLS-1$
			// strip the "urn:oid:" prefix
			return idElement.getTextContent().substring(8);
		} else {
			throw new IOException("ID qualifier type " + qualifier + " not supported!"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Only the first direct child element is examined, and it is matched by local name alone,
	 * without checking its namespace.
	 */
	public IQualifier decodeQualifier(Element element) throws IOException {
		Element rawQualifier = DOMTools.getFirstDirectChild(element);
		if ("SPURI".equals(rawQualifier.getLocalName())) { //$NON-NLS-1$
			return decodeQualifierSPURI(rawQualifier);
		} else if ("SPUserNotice".equals(rawQualifier.getLocalName())) { //$NON-NLS-1$
			return decodeQualifierSPUserNotice(rawQualifier);
		} else {
			throw new IOException("Unsupported qualifier element: " + rawQualifier.getLocalName()); //$NON-NLS-1$
		}
	}

	protected IQualifier decodeQualifierSPURI(Element rawQualifier) {
		String uri = rawQualifier.getTextContent();
		return new SPURIQualifier(uri);
	}

	/**
	 * NoticeRef and ExplicitText are both optional, so either argument to the result may be null.
	 * When NoticeRef is present, its Organization and NoticeNumbers children are read as well.
	 */
	protected IQualifier decodeQualifierSPUserNotice(Element rawQualifier) {
		NoticeReference noticeReference = null;
		String explicitText = null;
		Element noticeRef = DOMTools.getDirectChild(rawQualifier, "NoticeRef"); //$NON-NLS-1$
		if (noticeRef != null) {
			Element organization = DOMTools.getDirectChild(noticeRef, "Organization"); //$NON-NLS-1$
			int[] numbers = decodeIntegerList(DOMTools.getDirectChild(noticeRef, "NoticeNumbers")); //$NON-NLS-1$
			noticeReference = new NoticeReference(organization.getTextContent(),
					numbers);
		}
		Element explicitT = DOMTools.getDirectChild(rawQualifier, "ExplicitText"); //$NON-NLS-1$
		if (explicitT != null) {
			explicitText = explicitT.getTextContent();
		}
		SPUserNoticeQualifier result = new SPUserNoticeQualifier(noticeReference,
				explicitText);
		return result;
	}

	/**
	 * Writes DigestMethod before DigestValue, the pair that decodeDigestAlgAndValue reads back.
	 * The algorithm name is mapped to an OID and then to the DigestMethod URI, the reverse of the
	 * decoding chain.
	 */
	public void marshalDigestAlgAndValue(XMLCryptoContext context,
			Element parent, IDigest digest) throws DOMException {
		Element e = DOMTools.createChild(context, parent, XMLSignature.XMLNS,
				"DigestMethod"); //$NON-NLS-1$
		parent.appendChild(e);
		String oid = DigestAlgorithm.lookupOID(digest.getAlgorithmName());
		String digestMethod = OIDTools.OID2XMLNameMap.getDigestMethodForOID(oid);
		e.setAttribute("Algorithm", digestMethod); //$NON-NLS-1$
		e = DOMTools.createChild(context, parent, XMLSignature.XMLNS,
				"DigestValue"); //$NON-NLS-1$
		parent.appendChild(e);
		e.setTextContent(new String(Base64.encode(digest.getBytes())));
	}

	/**
	 * The instant is placed in the JVM default time zone, so the printed offset depends on the
	 * host. The formatter drops the milliseconds.
	 */
	public String marshalIsoDateTime(Date date) {
		return ISO_DATE_TIME.format(Instant.ofEpochMilli(date.getTime()).atZone(
				ZoneId.systemDefault()));
	}

	public String marshalIsoDateTime(ZonedDateTime zdt) {
		return ISO_DATE_TIME.format(zdt);
	}

	/**
	 * ISPURIQualifier is tested first, so an object implementing both interfaces is written as
	 * SPURI. The created element is discarded here.
	 */
	public void marshalQualifier(XMLCryptoContext context, Element parent,
			IQualifier qualifier) throws DOMException, MarshalException {
		if (qualifier instanceof ISPURIQualifier) {
			marshalQualifierSPURI(context, parent,
					(ISPURIQualifier) qualifier);
		} else if (qualifier instanceof ISPUserNoticeQualifier) {
			marshalQualifierSPUserNotice(context, parent,
					(ISPUserNoticeQualifier) qualifier);
		} else {
			throw new MarshalException("ID qualifier type " + qualifier.getOID() + " not supported!"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected Element marshalQualifierSPURI(XMLCryptoContext context,
			Element parent, ISPURIQualifier qualifier) throws DOMException,
			MarshalException {
		Element element = DOMTools.createChild(context, parent, XAdESBaseline.XMLNS_132,
				"SPURI"); //$NON-NLS-1$
		element.setTextContent(qualifier.getURI());
		return element;
	}

	/**
	 * Mirrors decodeQualifierSPUserNotice. NoticeRef and ExplicitText are written only when
	 * present, and each notice number becomes its own "int" child, e.g. numbers {1, 2} give two
	 * int elements holding "1" and "2".
	 */
	protected Element marshalQualifierSPUserNotice(XMLCryptoContext context,
			Element parent, ISPUserNoticeQualifier qualifier) throws DOMException,
			MarshalException {
		Element element = DOMTools.createChild(context, parent, XAdESBaseline.XMLNS_132,
				"SPUserNotice"); //$NON-NLS-1$
		if (qualifier.getNoticeReference() != null) {
			INoticeReference noticeRef = qualifier.getNoticeReference();
			Element refElement = DOMTools.createChild(context, element,
					XAdESBaseline.XMLNS_132, "NoticeRef"); //$NON-NLS-1$
			DOMTools.createChild(context, refElement, XAdESBaseline.XMLNS_132,
					"Organization").setTextContent(noticeRef.getOrganization()); //$NON-NLS-1$
			Element noticeNumbers = DOMTools.createChild(context, refElement,
					XAdESBaseline.XMLNS_132, "NoticeNumbers"); //$NON-NLS-1$
			for (int i = 0; i < noticeRef.getNoticeNumbers().length; i++) {
				int num = noticeRef.getNoticeNumbers()[i];
				DOMTools.createChild(context, noticeNumbers, XAdESBaseline.XMLNS_132,
						"int").setTextContent(String.valueOf(num)); //$NON-NLS-1$
			}
		}
		if (qualifier.getExplicitText() != null) {
			DOMTools.createChild(context, element, XAdESBaseline.XMLNS_132,
					"ExplicitText").setTextContent(qualifier.getExplicitText()); //$NON-NLS-1$
		}
		return element;
	}
}
