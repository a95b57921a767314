/*
 * A credential manager subtype that adds no members beyond its parent.
 */
package de.obvara.security.app.credential;

public interface ICredentialResetter extends ICredentialManager {
}
