/*
 * Holds the args key under which selected certificates are stored.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

public interface ISmartcardCertificateProcessor {

	public static final String ARG_CERTIFICATE_IDENTIFIER = "certificateIdentifier";

}
