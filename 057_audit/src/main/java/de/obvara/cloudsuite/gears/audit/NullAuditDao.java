/*
 * IAuditDao that stores nothing. A session insert always yields id 0, and both queries return
 * empty immutable lists, so an Auditor using it runs normally but reads back no data.
 */
package de.obvara.cloudsuite.gears.audit;

import de.obvara.security.audit.v2.core.IAuditSession;

import java.util.Collections;
import java.util.List;

public class NullAuditDao implements IAuditDao {

	@Override
	public int insert(IAuditSession auditSession, String name) {
		return 0;
	}

	@Override
	public void insert(RecAuditEntry entry, int sessionId) {
	}

	@Override
	public List<RecAuditEntry> selectAuditRecord(int sessionId) {
		return Collections.emptyList();
	}

	@Override
	public List<RecAuditSession> selectAuditSession(Object query) {
		return Collections.emptyList();
	}
}
