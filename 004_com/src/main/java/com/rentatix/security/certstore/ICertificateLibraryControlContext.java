/*
 * Gives access to the CertificateLibraryControl of the surrounding context.
 */
package com.rentatix.security.certstore;

public interface ICertificateLibraryControlContext {
	public CertificateLibraryControl getCertificateLibraryControl();
}
