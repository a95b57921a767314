/*
 * open, log, sign and close return the entry they produce, which also reaches the onEntry
 * consumers.
 */
package de.obvara.security.audit.v2.core;

import java.util.function.Consumer;

public interface IAuditSession {

	IAuditEntry close() throws AuditException;

	IAuditEntry log(String message) throws AuditException;

	void onEntry(Consumer<IAuditEntry> consumer);

	IAuditEntry open() throws AuditException;

	IAuditEntry sign() throws AuditException;

}
