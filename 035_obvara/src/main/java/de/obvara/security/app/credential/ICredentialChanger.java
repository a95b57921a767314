/*
 * A marker subtype of credential manager that declares no methods of its own.
 */
package de.obvara.security.app.credential;

public interface ICredentialChanger extends ICredentialManager {
}
