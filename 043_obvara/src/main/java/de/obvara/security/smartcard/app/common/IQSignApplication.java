package de.obvara.security.smartcard.app.common;

/**
 * An application interface for creating qualified signatures.
 */
public interface IQSignApplication extends ISignApplication {
}
