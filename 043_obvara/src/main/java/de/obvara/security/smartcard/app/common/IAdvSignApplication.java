package de.obvara.security.smartcard.app.common;

/**
 * Application for creating advanced signatures
 */
public interface IAdvSignApplication extends ISignApplication {
}
