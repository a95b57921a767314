package de.obvara.security.smartcard.app.common;

/**
 * A {{IChangeCredentialApp}} based on the generic {{ISO7816}} commands
 */
public class GenericChangeCredentialApp extends AbstractChangeCredentialApp {

}
