/*
 * Clears, from the caller's set of unresolved critical extensions, the type of every X.509
 * attribute that a public-key certificate carries, so those extensions no longer count as
 * unhandled. It adds no messages to the validation state.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.VSCertificate;

import java.util.Set;

/**
 * A ValidationValidator that reports certain certificate extensions as supported...
 * 
 */
public class CertificateAttributesChecker implements ICertificateChecker {

	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters params,
			Set<String> unresolvedCriticalExtensions, VSCertificate state) {
		// Certificates that are not IX509PublicKeyCertificate return here, leaving the set
		// unchanged.
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			return;
		}
		removeSupportedExtensions(certificate, unresolvedCriticalExtensions);
	}

	protected void removeSupportedExtensions(IX509Certificate certificate,
			Set<String> unresolvedCriticalExtensions) {
		IX509Attribute[] attrs = certificate.getX509Attributes();
		// A null attribute array is treated as having no attributes.
		if (attrs == null) {
			return;
		}
		for (int i = 0; i < attrs.length; i++) {
			IX509Attribute attribute = attrs[i];
			// Removing a type that is not in the set does nothing.
			unresolvedCriticalExtensions.remove(attribute.getType());
		}
	}

}
