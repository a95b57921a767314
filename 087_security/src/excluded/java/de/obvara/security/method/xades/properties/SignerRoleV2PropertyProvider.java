/*
 * Writes the signed XAdES SignerRoleV2 property, nesting SignerRoleV2, CertifiedRolesV2,
 * CertifiedRole and X509AttributeCertificate, with the XAdES marshaller filling the innermost
 * element from each held attribute certificate. The two middle levels are left out when the
 * collection is empty. marshal calls createSignerRoleElement with the context first, the reverse
 * of the argument order in the SignerRole provider's helper.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.tools.dom.DOMTools;

import java.util.Collection;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SignerRoleV2PropertyProvider extends SignedPropertyProvider {

	private Collection<IX509AttributeCertificate> attributeCertificates;

	public SignerRoleV2PropertyProvider(Collection<IX509AttributeCertificate> attributeCertificates) {
		super();
		this.attributeCertificates = attributeCertificates;
	}

	/**
	 * The V2 layout adds an X509AttributeCertificate wrapper inside each CertifiedRole. Otherwise
	 * it follows SignerRole: an empty collection still yields an empty SignerRoleV2, and a null
	 * collection fails.
	 */
	protected Element createSignerRoleElement(XMLCryptoContext xmlCryptoContext,
			Supplier<Node> parentSupplier) throws MarshalException {
		Element signerRoleV2 = DOMTools.createChild(xmlCryptoContext, parentSupplier.get(),
				"http://uri.etsi.org/01903/v1.3.2#", "SignerRoleV2");
		// getAttributeCertificates is called twice, once for this check and once for the loop, so
		// an override has to return the same collection both times.
		if (!getAttributeCertificates().isEmpty()) {
			Element certifiedRolesV2 = DOMTools.createChild(xmlCryptoContext, signerRoleV2,
					"http://uri.etsi.org/01903/v1.3.2#", "CertifiedRolesV2");
			for (IX509AttributeCertificate attributeCertificate : getAttributeCertificates()) {
				// The child keeps the name CertifiedRole, not CertifiedRoleV2, even inside
				// CertifiedRolesV2.
				Element certifiedRole = DOMTools.createChild(xmlCryptoContext, certifiedRolesV2,
						"http://uri.etsi.org/01903/v1.3.2#", "CertifiedRole");
				Element x509AttributeCertificate = DOMTools.createChild(xmlCryptoContext, certifiedRole,
						"http://uri.etsi.org/01903/v1.3.2#", "X509AttributeCertificate");
				XAdESMarshaller.get().marshalEncapsulatedPKIDataType(xmlCryptoContext, x509AttributeCertificate,
						attributeCertificate);
			}
		}
		return signerRoleV2;
	}

	public Collection<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory factory, XMLCryptoContext xmlCryptoContext,
			Supplier<Node> parentSupplier) throws MarshalException {
		// Only the element added under the supplied parent matters; the returned SignerRoleV2 is
		// not used.
		createSignerRoleElement(xmlCryptoContext, parentSupplier);
	}

}
