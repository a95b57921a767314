/*
 * Writes a XAdES SigningCertificateV2 element under the supplied parent and fills it through
 * XAdESMarshaller with every certificate of the signer's path taken from the XML crypto context,
 * in the order of that array; the factory argument is not used.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.tools.dom.DOMTools;

import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provide a SigningCertificateV2 element for the XAdESv1.3.x properties.
 * 
 */
public class SigningCertificateV2PropertyProvider extends SignedPropertyProvider {

	public static final String EL_SIGNING_CERTIFICATE_V2 = "SigningCertificateV2";

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory fac, XMLCryptoContext xmlCryptoContext,
			Supplier<Node> parentSupplier) throws MarshalException {
		Element signingCertificateElement = DOMTools.createChild(xmlCryptoContext, parentSupplier.get(),
				"http://uri.etsi.org/01903/v1.3.2#", EL_SIGNING_CERTIFICATE_V2);
		// The caller must put the certificate path into the context under this key before marshal;
		// the loop needs the array to be present.
		IX509PublicKeyCertificate[] signerCertificatePath = (IX509PublicKeyCertificate[]) xmlCryptoContext
				.get("de.obvara.method.xml.signerCertificatePath");
		// All entries go into the one SigningCertificateV2 element, so the array order is the
		// order in the output.
		for (IX509PublicKeyCertificate signerCertificate : signerCertificatePath) {
			XAdESMarshaller.get().marshalCertV2(xmlCryptoContext, signingCertificateElement,
					signerCertificate);
		}
	}

}
