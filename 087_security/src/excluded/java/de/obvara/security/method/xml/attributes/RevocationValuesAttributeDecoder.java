package de.obvara.security.method.xml.attributes;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.impl.RevocationValuesAttribute;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An decoder of a <code>RevocationValues</code> node in a XML document.
 * 
 */
public class RevocationValuesAttributeDecoder extends SingleValueXMLAttributeDecoder {

	/**
	 * The path is relative to QualifyingProperties and matches the form built by
	 * QualifyingProperties.join.
	 */
	private static final String NODE_PATH = QualifyingProperties.UNSIGNED_PROPERTIES + "/"
			+ QualifyingProperties.UNSIGNED_SIGNATURE_PROPERTIES + "/"
			+ "RevocationValues";

	/**
	 * Decode a single OCSPResponse from the given node
	 * 
	 * @param node
	 *            The node to decode
	 * 
	 * @return The decoded OCSPResponse
	 * @throws IOException
	 */
	protected IOCSPResponse decode(Node node) throws IOException {
		String s = node.getTextContent();
		byte[] data = Base64.decode(s);

		ASN1InputStream stream = new ASN1InputStream(data);
		try {
			ASN1Primitive object = stream.readObject();
			// A top-level sequence with more than two elements is taken as a BasicOCSPResponse;
			// anything else is decoded as a full OCSPResponse.
			if (object instanceof ASN1Sequence
					&& ((ASN1Sequence) object).size() > 2) {
				BasicOCSPResponse basicOCSPResponse = BasicOCSPResponse
						.getInstance(object);
				return new OCSPResponse(new BasicOCSPResp(basicOCSPResponse));
			} else {
				return OCSPTools.decodeOCSPResponse(org.bouncycastle.asn1.ocsp.OCSPResponse
						.getInstance(object));
			}
		} finally {
			// Close failures are ignored so they cannot hide the result or an earlier decoding
			// exception.
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Constructs and returns a new <code>RevocationValuesAttribute</code>
	 * object.
	 * 
	 * @return a new <code>RevocationValuesAttribute</code> object.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs.
	 */
	@Override
	public IRevocationValuesAttribute decodeAttribute(Element revocationValuesNode)
			throws IOException {
		String namespace = "http://uri.etsi.org/01903/v1.3.2#";
		// Both lookups search all descendants, so CRLValues and OCSPValues nested at any depth are
		// collected.
		IX509CRL[] crls = getX509CRLs(revocationValuesNode
				.getElementsByTagNameNS(namespace,
						"CRLValues"));
		IOCSPResponse[] ocsps = getOCSPs(revocationValuesNode
				.getElementsByTagNameNS(namespace,
						"OCSPValues"));
		return new RevocationValuesAttribute(crls, ocsps);
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	/**
	 * Extracts and decodes the OCSPResponse objects from the given node list.
	 * 
	 * @param ocspValuesNodeList
	 * 
	 * @return The extracted OCSPResponse objects
	 * @throws IOException
	 */
	private IOCSPResponse[] getOCSPs(NodeList ocspValuesNodeList)
			throws IOException {
		// decode OCSPs
		List<IOCSPResponse> ocsps = new ArrayList<IOCSPResponse>(
				ocspValuesNodeList.getLength());
		for (int i = 0; i < ocspValuesNodeList.getLength(); i++) {
			Element val = (Element) ocspValuesNodeList.item(i);
			NodeList ocspNodeList = val.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#",
					"EncapsulatedOCSPValue");

			for (int j = 0; j < ocspNodeList.getLength(); j++) {
				Node ocsp = ocspNodeList.item(j);
				ocsps.add(decode(ocsp));
			}
		}
		// Responses keep document order; with no OCSPValues the array is empty, not null.
		return ocsps
				.toArray(new IOCSPResponse[ocsps.size()]);
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.24";
	}

	/**
	 * Extracts and decodes the X509CRL objects from the given node list.
	 * 
	 * @param crlValuesNodeList
	 * 
	 * @return The extracted X509CRL objects
	 * @throws IOException
	 *             when an error occurs during the decoding of a CRL
	 */
	private IX509CRL[] getX509CRLs(NodeList crlValuesNodeList) throws IOException {
		// decode CRLs
		List<IX509CRL> crls = new ArrayList<IX509CRL>(
				crlValuesNodeList.getLength());
		for (int i = 0; i < crlValuesNodeList.getLength(); i++) {
			Element val = (Element) crlValuesNodeList.item(i);
			NodeList crlNodeList = val.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#",
					"EncapsulatedCRLValue");

			for (int j = 0; j < crlNodeList.getLength(); j++) {
				Node crl = crlNodeList.item(j);
				String s = crl.getTextContent();
				byte[] data = Base64.decode(s);

				ASN1InputStream stream = new ASN1InputStream(data);
				try {
					CertificateList list = CertificateList.getInstance(
							stream.readObject());
					crls.add(new X509CRL(list));
				} catch (CRLException e) {
					// CRL parsing failures are rethrown as IOException, the only checked exception
					// this decoder declares.
					throw new IOException(e.getLocalizedMessage(), e);
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return crls.toArray(new IX509CRL[crls.size()]);
	}

}
