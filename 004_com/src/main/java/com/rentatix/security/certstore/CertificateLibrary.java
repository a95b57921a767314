/*
 * Holds the process-wide ICertificateLibrary, creating a DefaultCertificateLibrary on the first
 * get if none was set.
 */
package com.rentatix.security.certstore;

public class CertificateLibrary {

	private static ICertificateLibrary ACTIVE;

	public static ICertificateLibrary get() {
		if (ACTIVE == null) {
			ACTIVE = new DefaultCertificateLibrary();
		}
		return ACTIVE;
	}

	public static void set(ICertificateLibrary certificateLibrary) {
		ACTIVE = certificateLibrary;
	}
}
