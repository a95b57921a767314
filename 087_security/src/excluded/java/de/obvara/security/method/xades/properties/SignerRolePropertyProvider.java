/*
 * Writes the signed XAdES SignerRole property under the node given by the parent supplier,
 * carrying the held attribute certificates as certified roles. marshal delegates to
 * createSignerRoleElement, which first creates SignerRole, then a CertifiedRoles container only
 * when the collection has entries, then one child per certificate whose content is written by the
 * XAdES marshaller. The collection is fixed by the constructor and always read through the getter,
 * so a subclass overriding getAttributeCertificates changes what is written.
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

public class SignerRolePropertyProvider extends SignedPropertyProvider {

	/**
	 * Stored by reference as passed, so changes the caller makes to the collection later show up
	 * in any later marshal call.
	 */
	private Collection<IX509AttributeCertificate> attributeCertificates;

	public SignerRolePropertyProvider(Collection<IX509AttributeCertificate> attributeCertificates) {
		super();
		this.attributeCertificates = attributeCertificates;
	}

	/**
	 * The collection must not be null, because isEmpty is called on it directly. When it is empty,
	 * SignerRole is still written, just without CertifiedRoles.
	 */
	protected Element createSignerRoleElement(Supplier<Node> parentSupplier, XMLCryptoContext xmlCryptoContext)
			throws MarshalException {
		// The supplier is asked for the parent only once, here, and SignerRole is placed under
		// whatever node it returns.
		Element signerRole = DOMTools.createChild(xmlCryptoContext, parentSupplier.get(),
				"http://uri.etsi.org/01903/v1.3.2#", "SignerRole");
		if (!getAttributeCertificates().isEmpty()) {
			Element certifiedRoles = DOMTools.createChild(xmlCryptoContext, signerRole,
					"http://uri.etsi.org/01903/v1.3.2#", "CertifiedRoles");
			// Each certificate gets its own CertifiedRole, and the collection's iteration order is
			// kept.
			for (IX509AttributeCertificate attributeCertificate : getAttributeCertificates()) {
				Element certifiedRole = DOMTools.createChild(xmlCryptoContext, certifiedRoles,
						"http://uri.etsi.org/01903/v1.3.2#", "CertifiedRole");
				XAdESMarshaller.get().marshalEncapsulatedPKIDataType(xmlCryptoContext, certifiedRole, attributeCertificate);
			}
		}
		return signerRole;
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
		// The returned SignerRole is discarded, so the output exists only as what createChild adds
		// under the supplied parent.
		createSignerRoleElement(parentSupplier, xmlCryptoContext);
	}

}
