/*
 * Converts a session key to and from the map carried in open entries.
 */
package de.obvara.security.audit.v2.core;

import java.util.Map;

public interface IAuditSessionKeyCodec {

	byte[] createSessionKey(Map keyParams) throws AuditException;

	Map createSessionKeyParams(byte[] sessionKey) throws AuditException;
}
