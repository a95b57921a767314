/*
 * Storage contract for audit data: a stored session yields an integer id, and entries are written
 * and read back by that id.
 */
package de.obvara.cloudsuite.gears.audit;

import de.obvara.security.audit.v2.core.IAuditSession;

import java.util.List;

public interface IAuditDao {

	public int insert(IAuditSession session, String name);

	public void insert(RecAuditEntry entry, int sessionId);

	public List<RecAuditEntry> selectAuditRecord(int sessionId);

	public List<RecAuditSession> selectAuditSession(Object query);
}
