/*
 * Facade over an AzurePrincipal that exposes the certificate name in addition to the X.509
 * wrapper's members and shows it in toString.
 */
package de.obvara.security.device.azure.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.X509PrincipalWrapper;

public class AzurePrincipalWrapper extends X509PrincipalWrapper {

	public AzurePrincipalWrapper(IPrincipal principal) {
		super(principal);
	}

	public String getCertificateName() {
		return getPrincipal().getCertificateName();
	}

	@Override
	protected AzurePrincipal getPrincipal() {
		// The cast requires the wrapped principal to be an AzurePrincipal, which is what
		// AzurePrincipal.createFacade passes in.
		return (AzurePrincipal) super.getPrincipal();
	}

	@Override
	public String toString() {
		return "certificateName=" + getPrincipal().getCertificateName();
	}

}
