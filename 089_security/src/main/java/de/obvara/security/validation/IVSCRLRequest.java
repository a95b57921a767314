/*
 * Revocation request state that additionally exposes the CRL involved.
 */
package de.obvara.security.validation;

import de.obvara.security.crl.IX509CRL;

public interface IVSCRLRequest extends IVSRevocationRequest {

	public IX509CRL getCRL();
}
