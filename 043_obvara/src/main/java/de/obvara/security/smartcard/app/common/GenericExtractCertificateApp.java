package de.obvara.security.smartcard.app.common;

/**
 * A {{IExtractCertificateApp}} based on the generic {{ISO7816}} commands
 */
public class GenericExtractCertificateApp extends AbstractExtractCertificateApp {

}
