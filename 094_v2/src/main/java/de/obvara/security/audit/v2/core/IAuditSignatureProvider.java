/*
 * Signs a session digest into a parameter map, and later checks that map against a digest.
 */
package de.obvara.security.audit.v2.core;

import de.obvara.tools.digest.IDigest;

import java.util.Map;

public interface IAuditSignatureProvider {

	Map<String, Object> sign(IDigest digest) throws AuditException;

	void validate(Map<String, Object> signatureParams, IDigest digest)
			throws AuditException;
}
