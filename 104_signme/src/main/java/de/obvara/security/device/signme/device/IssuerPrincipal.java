package de.obvara.security.device.signme.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A certificate above a sign-me principal in its chain; it links to its own issuer, so the chain
 * can be walked up to the root.
 */
public class IssuerPrincipal extends CommonX509Principal {

	private final IssuerPrincipal issuer;

	public IssuerPrincipal(IDevice device, IX509PublicKeyCertificate certificate, IssuerPrincipal issuer) {
		// The principal is identified by the certificate's unique identifier.
		super(device, certificate, CertificateTools.getUniqueIdentifier(certificate));
		this.issuer = issuer;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		// Returns the issuer fixed at construction; null ends the chain.
		return issuer;
	}
}
