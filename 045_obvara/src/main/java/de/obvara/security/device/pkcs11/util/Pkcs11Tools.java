/*
 * Static helpers that turn IAIK PKCS#11 token data into plain strings and the application's own
 * certificate type.
 */
package de.obvara.security.device.pkcs11.util;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.device.pkcs11.Pkcs11Exception;

import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.security.cert.CertificateException;

public class Pkcs11Tools {
	public static String getLabel(Token token) throws TokenException {
		// The PKCS#11 token label is a fixed-length, blank-padded field, so the padding is
		// trimmed.
		return token.getTokenInfo().getLabel().trim();
	}

	public static IX509PublicKeyCertificate toIX509PublicKeyCertificate(X509PublicKeyCertificate certificate) throws Pkcs11Exception {
		byte[] encoded = certificate.getValue().getByteArrayValue();
		IX509PublicKeyCertificate cert;
		try {
			// The certificate object's value attribute holds the encoded certificate, which the
			// factory parses; a parse failure becomes a Pkcs11Exception that keeps the cause.
			cert = X509CertificateFactory.get().createPublicKeyCertificate(encoded);
		} catch (CertificateException e) {
			throw new Pkcs11Exception("Invalid certificate", e);
		}
		return cert;
	}
	
	/**
	 * Only static members, so instances are never created.
	 */
	private Pkcs11Tools() {
	}
}
