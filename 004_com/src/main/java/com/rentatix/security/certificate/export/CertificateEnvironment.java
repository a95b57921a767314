package com.rentatix.security.certificate.export;

import de.obvara.security.certificate.CertificateTools;

/**
 * Settings shared by the certificate import and export dialogs: the folder a certificate file
 * was last loaded from (kept where {@link CertificateTools} keeps it).
 */
public class CertificateEnvironment {

	/**
	 * The single shared instance. The constructor is protected, but get() always returns this one.
	 */
	private static final CertificateEnvironment Active = new CertificateEnvironment();

	public static CertificateEnvironment get() {
		return Active;
	}

	protected CertificateEnvironment() {
		super();
	}

	/**
	 * The folder a certificate file was last loaded from; the base folder if none was stored.
	 */
	public String getRecentLoadLocation() {
		return CertificateTools.getRecentLoadLocation();
	}

	/**
	 * This only forwards to CertificateTools, so all instances share one stored folder.
	 */
	public void setRecentLoadLocation(String location) {
		CertificateTools.setRecentLoadLocation(location);
	}
}
