package de.obvara.security.audit.v2.core;

/**
 * Provide randomly chosen session keys.
 */
public interface IAuditSessionKeyProvider {

	/**
	 * Called once per new session; the result is the HMAC key.
	 */
	byte[] getSessionKey();
}
