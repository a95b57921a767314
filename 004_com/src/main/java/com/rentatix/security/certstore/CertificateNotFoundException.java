/*
 * Checked, message-less exception that only classes in this package can construct.
 */
package com.rentatix.security.certstore;

public class CertificateNotFoundException extends Exception {

	CertificateNotFoundException() {
	}

}
