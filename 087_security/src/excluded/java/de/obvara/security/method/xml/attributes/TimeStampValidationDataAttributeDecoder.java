/*
 * Decodes a TimeStampValidationData element into an attribute that holds certificates, CRLs and
 * OCSP responses. Certificate decoding is handed to CertificateValuesAttributeDecoder and
 * revocation data to RevocationValuesAttributeDecoder. Each call builds a fresh instance of those
 * decoders.
 */
package de.obvara.security.method.xml.attributes;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.ITimestampValidationDataAttribute;
import de.obvara.security.signature.attribute.impl.TimestampValidationDataAttribute;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An decoder of a <code>TimeStampValidationData</code> node in an XML document.
 * 
 */
public class TimeStampValidationDataAttributeDecoder extends
		SingleValueXMLAttributeDecoder {

	/**
	 * Relative to QualifyingProperties, this gives
	 * "UnsignedProperties/UnsignedSignatureProperties/TimeStampValidationData", the
	 * slash-separated form that QualifyingProperties splits when looking elements up.
	 */
	private static final String NODE_PATH = QualifyingProperties.UNSIGNED_PROPERTIES
			+ "/" //$NON-NLS-1$
			+ QualifyingProperties.UNSIGNED_SIGNATURE_PROPERTIES
			+ "/" //$NON-NLS-1$
			+ "TimeStampValidationData";

	@Override
	public ITimestampValidationDataAttribute decodeAttribute(Element valueNode)
			throws IOException {
		// Null here means no CertificateValues element was found; the defaults near the end
		// replace it.
		IX509PublicKeyCertificate[] certificates = null;
		{
			// getElementsByTagNameNS searches all descendants, so a CertificateValues element
			// nested at any depth below valueNode matches too.
			NodeList certificateValues = valueNode
					.getElementsByTagNameNS(
							"http://uri.etsi.org/01903/v1.3.2#",
							"CertificateValues");
			// Only the first CertificateValues element is decoded; further ones are ignored.
			if (certificateValues.getLength() > 0) {
				Node node = certificateValues.item(0);
				if (node instanceof Element) {
					certificates = new CertificateValuesAttributeDecoder()
							.decodeAttribute((Element) node).getCertificateValues();
				}
			}
		}
		IX509CRL[] crls = null;
		IOCSPResponse[] ocsps = null;
		{
			NodeList revocationValues = valueNode
					.getElementsByTagNameNS(
							"http://uri.etsi.org/01903/v1.3.2#",
							"RevocationValues");
			// As with certificates, only the first RevocationValues element is used.
			if (revocationValues.getLength() > 0) {
				Node node = revocationValues.item(0);
				if (node instanceof Element) {
					// CRLs and OCSP responses both come from this single RevocationValues element.
					// An IOException from CRL parsing passes through unchanged.
					IRevocationValuesAttribute revAttr = new RevocationValuesAttributeDecoder()
							.decodeAttribute((Element) node);
					crls = revAttr.getCRLs();
					ocsps = revAttr.getOCSPs();
				}
			}
		}
		// Absent parts become empty arrays, so the attribute never holds null arrays.
		if (certificates == null)
			certificates = new IX509PublicKeyCertificate[0];
		if (crls == null)
			crls = new IX509CRL[0];
		if (ocsps == null)
			ocsps = new IOCSPResponse[0];

		return new TimestampValidationDataAttribute(certificates, crls, ocsps);
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		// The OID comes from the attribute interface rather than a literal like the one in
		// RevocationValuesAttributeDecoder.
		return ITimestampValidationDataAttribute.OID;
	}

}
