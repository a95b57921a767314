package de.obvara.security.smartcard.app.common;

/**
 * A {{IInitializeCredentialApp}} based on the generic {{ISO7816}} commands
 */
public class GenericInitializeCredentialApp extends
		AbstractInitializeCredentialApp {

}
