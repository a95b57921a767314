/*
 * Keeps the store entry's CertID on a certificate under a shared attribute key.
 * basicGetCertificate sets it, and the key lookups read it back.
 */
package de.obvara.security.device.windows.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.security.windows.nativec.CertID;

public class WindowsCertificateTools {
	private static final Attribute ATTR_CertID = new Attribute("CertID");

	public static CertID getCertID(IX509Certificate cert) {
		// Yields null for certificates never tagged by setCertID, assuming getAttribute returns
		// null for a missing attribute.
		return (CertID) cert.getAttribute(ATTR_CertID);
	}

	public static void setCertID(IX509Certificate x509Cert, CertID certID) {
		x509Cert.setAttribute(ATTR_CertID, certID);
	}
}
