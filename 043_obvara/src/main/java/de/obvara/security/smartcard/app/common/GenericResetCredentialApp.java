package de.obvara.security.smartcard.app.common;

/**
 * A common implementation of the IResetCredential interface for a generic card.
 */
public class GenericResetCredentialApp extends AbstractResetCredentialApp {
}
