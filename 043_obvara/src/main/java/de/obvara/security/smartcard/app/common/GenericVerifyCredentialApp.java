package de.obvara.security.smartcard.app.common;

/**
 * A common implementation of the IVerifyCredentialApplication interface for a generic card.
 */
public class GenericVerifyCredentialApp extends AbstractVerifyCredentialApp {
}
