/*
 * A credential manager marker type; it adds no methods.
 */
package de.obvara.security.app.credential;

public interface ICredentialInitializer extends ICredentialManager {
}
