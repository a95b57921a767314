/*
 * Contract for obtaining an X.509 certificate from a credential, throwing AuthenticationFailed
 * when the credential cannot supply one.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;

import java.security.cert.X509Certificate;

public interface IX509CertificateConverter {

	X509Certificate createX509Certificate(ICredential credential)
			throws AuthenticationFailed;

}
