/*
 * Gives access to the signer and issuer certificates of a signature validation report.
 */
package de.obvara.security.report.etsi.view;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

public interface ISignatureValidationReport {
	IX509PublicKeyCertificate getIssuerCertificate();

	IX509PublicKeyCertificate getSignerCertificate();
}
