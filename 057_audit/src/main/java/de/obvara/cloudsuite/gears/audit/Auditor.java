/*
 * Connects an injected Audit to storage. init creates one audit session, stores a session row
 * through the IAuditDao to get its id, and from then on saves each entry the session reports as a
 * RecAuditEntry under that id. The IAuditSession methods all forward to that wrapped session, so
 * they work only after init has run. getAuditRecords reads a session's entries back and checks
 * each one with an AuditValidator.
 */
package de.obvara.cloudsuite.gears.audit;

import de.obvara.security.audit.v2.core.Audit;
import de.obvara.security.audit.v2.core.AuditException;
import de.obvara.security.audit.v2.core.AuditValidator;
import de.obvara.security.audit.v2.core.IAuditEntry;
import de.obvara.security.audit.v2.core.IAuditSession;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.List;
import java.util.function.Consumer;

/**
 * A cloudsuite service like auditor component.
 * <p>
 * The Auditor class is a Singleton. Only a single Auditor data is created during
 * the runtime of the application.
 * 
 */
@SingletonProvider
public class Auditor implements IAuditSession {

	/**
	 * Returns the instance held by the ServiceLocator rather than creating one.
	 */
	public static Auditor get() {
		return ServiceLocator.get().get(Auditor.class);
	}

	private IAuditSession auditSession;

	private IAuditDao auditDao;

	private Audit audit;

	private String name = "auditor";

	/**
	 * Row id the DAO returned for this session; it is 0 when NullAuditDao is used.
	 */
	private int sessionId;

	@Override
	public IAuditEntry close() throws AuditException {
		return auditSession.close();
	}

	/**
	 * Does nothing if init never created a session; otherwise the session is closed before its
	 * final sign, and an AuditException is rethrown unchecked.
	 */
	@PreDestroy
	public void destroy() {
		try {
			if (auditSession != null) {
				auditSession.close();
				auditSession.sign();
			}
		} catch (AuditException ex) {
			throw new IllegalArgumentException("auditor can not be destroyed", ex);
		}
	}

	public Audit getAudit() {
		return audit;
	}

	public IAuditDao getAuditDao() {
		return auditDao;
	}

	/**
	 * One validator sees all entries in the order the DAO returns them. A failing entry keeps the
	 * exception message as its error and the loop goes on, so the caller gets every record with
	 * failures marked instead of an exception.
	 */
	public List<RecAuditEntry> getAuditRecords(int sessionId) throws Exception {
		List<RecAuditEntry> entries = getAuditDao().selectAuditRecord(sessionId);
		AuditValidator validator = new AuditValidator(getAudit());
		for (RecAuditEntry entry : entries) {
			try {
				validator.accept(entry);
			} catch (Exception e) {
				entry.setError(e.getMessage());
			}
		}
		return entries;
	}

	public List<RecAuditSession> getAuditSessions() throws Exception {
		return getAuditDao().selectAuditSession(null);
	}

	public String getName() {
		return name;
	}

	protected int getSessionId() {
		return sessionId;
	}

	@PostConstruct
	public void init() {
		// setAudit and setAuditDao must both have been called before this runs, because the DAO is
		// used right below.
		if (audit == null) {
			throw new IllegalArgumentException("audit required");
		}
		try {
			auditSession = audit.createSession();
			sessionId = getAuditDao().insert(auditSession, getName());
			// The lambda reads getSessionId() when an entry arrives, which works because the id
			// was stored on the line before; it is registered before open and sign so any entries
			// they emit are saved too.
			auditSession.onEntry(entry -> getAuditDao().insert(new RecAuditEntry(entry), getSessionId()));
			auditSession.open();
			auditSession.sign();
		} catch (AuditException ex) {
			throw new IllegalArgumentException("auditor can not be initialized", ex);
		}
		// Reached only when open and sign succeeded, since each failure above throws first.
		Audit.set(this);
	}

	@Override
	public IAuditEntry log(String message) throws AuditException {
		return auditSession.log(message);
	}

	@Override
	public void onEntry(Consumer<IAuditEntry> consumer) {
		auditSession.onEntry(consumer);
	}

	@Override
	public IAuditEntry open() throws AuditException {
		return auditSession.open();
	}

	public void setAudit(Audit audit) {
		this.audit = audit;
	}

	public void setAuditDao(IAuditDao auditDao) {
		this.auditDao = auditDao;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IAuditEntry sign() throws AuditException {
		return auditSession.sign();
	}

}
