/*
 * Writes a XAdES SigningCertificate element under the supplied parent and lets XAdESMarshaller
 * fill it from the signer certificate that the caller placed in the XML crypto context; the
 * factory argument is not used.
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
 * Provide a SigningCertificate element for the XAdES properties.
 */
public class SigningCertificatePropertyProvider extends SignedPropertyProvider {

	public static final String EL_SIGNING_CERTIFICATE = "SigningCertificate";

	public SigningCertificatePropertyProvider() {
		super();
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory fac, XMLCryptoContext xmlCryptoContext,
			Supplier<Node> parentSupplier) throws MarshalException {
		Element signingCertificateElement = DOMTools.createChild(xmlCryptoContext, parentSupplier.get(),
				"http://uri.etsi.org/01903/v1.3.2#", EL_SIGNING_CERTIFICATE);
		// The signer certificate must be in the context under this key before marshal; a value of
		// another type fails the cast.
		IX509PublicKeyCertificate signerCertificate = (IX509PublicKeyCertificate) xmlCryptoContext
				.get("de.obvara.method.xml.signerCertificate");
		XAdESMarshaller.get().marshalCert(xmlCryptoContext, signingCertificateElement,
				signerCertificate);
	}

}
