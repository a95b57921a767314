/*
 * AuditSession calls these hooks. Each handleEntry method fills in a new entry of its kind,
 * including its seal; acceptEntry recomputes a seal for validation and advances the session state.
 */
package de.obvara.security.audit.v2.core;

public interface IAuditProtocol {

	byte[] acceptEntry(AuditSession session, IAuditEntry entry)
			throws AuditException;

	void handleEntryClose(AuditSession session, AuditEntry auditEntry)
			throws AuditException;

	void handleEntryHeartbeat(AuditSession session, AuditEntry auditEntry)
			throws AuditException;

	void handleEntryLog(AuditSession session, AuditEntry auditEntry)
			throws AuditException;

	void handleEntryOpen(AuditSession session, AuditEntry auditEntry)
			throws AuditException;

	void handleEntrySign(AuditSession session, AuditEntry auditEntry)
			throws AuditException;
}
