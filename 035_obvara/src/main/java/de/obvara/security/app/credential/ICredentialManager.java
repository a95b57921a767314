package de.obvara.security.app.credential;

import de.obvara.security.app.ISecurityApplication;

/**
 * A {@link ISecurityApplication} managing credentials.
 * 
 */
public interface ICredentialManager extends ISecurityApplication {
}
