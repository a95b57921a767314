/*
 * Turns the credential of an authentication state into a principal named after the subject
 * distinguished name of an X.509 certificate, with the whole certificate attached as PEM text. A
 * replaceable converter produces the certificate from the credential. It defaults to an
 * X509CertificateCredentialCertificateConverter. pemEncode then wraps the DER bytes for the claim.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.cloudsuite.gears.authenticate.common.CommonPrincipalFactory;
import de.obvara.cloudsuite.gears.model.entity.principal.GenericPrincipal;

import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

public class X509CertificatePrincipalFactory extends CommonPrincipalFactory {

	private IX509CertificateConverter certificateConverter;

	public X509CertificatePrincipalFactory() {
		super();
		this.certificateConverter = new X509CertificateCredentialCertificateConverter();
	}

	@Override
	public Principal createPrincipal(CommonAuthenticationState state)
			throws Exception {
		// The converter is read through the getter on every call, so a converter set later through
		// setCertificateConverter applies to the next principal.
		final X509Certificate certificate = getCertificateConverter()
				.createX509Certificate(state.getCredential());
		String dn = certificate.getSubjectDN().getName();
		GenericPrincipal principal = new GenericPrincipal();
		principal.setName(dn);
		// Any caller that needs the certificate itself reads it back from the "certificate" claim.
		principal.setClaim("certificate", pemEncode(certificate)); //$NON-NLS-1$
		return principal;
	}

	public IX509CertificateConverter getCertificateConverter() {
		return certificateConverter;
	}

	protected String pemEncode(X509Certificate cer)
			throws CertificateEncodingException {
		StringBuilder result = new StringBuilder();
		result.append("-----BEGIN CERTIFICATE-----\r\n"); //$NON-NLS-1$
		// Base64.getEncoder() inserts no line breaks, so the full certificate body sits on a
		// single line between the markers rather than in 64-character lines.
		result.append(Base64.getEncoder().encodeToString(cer.getEncoded()))
				.append("\r\n"); //$NON-NLS-1$
		result.append("-----END CERTIFICATE-----\r\n"); //$NON-NLS-1$
		return result.toString();
	}

	public void setCertificateConverter(
			IX509CertificateConverter certificateConverter) {
		this.certificateConverter = certificateConverter;
	}

}
