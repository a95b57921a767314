/*
 * Mutable record of one audit entry. It is filled either by copying another IAuditEntry, which
 * Auditor's entry listener does, or field by field through the protected setters, which the JDBC
 * row mapper uses.
 */
package de.obvara.cloudsuite.gears.audit;

import de.obvara.security.audit.v2.core.IAuditEntry;

public class RecAuditEntry implements IAuditEntry {

	private int sessionId;

	private char auditCommand;

	private String auditMessage;

	private byte[] auditSeal;

	private int auditSequenceNumber;

	private long auditTick;

	/**
	 * Null unless Auditor's validation of this entry failed, in which case it holds the exception
	 * message.
	 */
	private String error;

	public RecAuditEntry() {
	}

	/**
	 * Copies the five audit fields only; sessionId and error keep their defaults.
	 */
	public RecAuditEntry(IAuditEntry entry) {
		setAuditCommand(entry.getAuditCommand());
		setAuditMessage(entry.getAuditMessage());
		setAuditSeal(entry.getAuditSeal());
		setAuditSequenceNumber(entry.getAuditSequenceNumber());
		setAuditTick(entry.getAuditTick());
	}

	@Override
	public char getAuditCommand() {
		return auditCommand;
	}

	@Override
	public String getAuditMessage() {
		// A null message, such as one read from a null c_message column, is reported as an empty
		// string.
		if (auditMessage == null) {
			return "";
		}
		return auditMessage;
	}

	@Override
	public byte[] getAuditSeal() {
		return auditSeal;
	}

	@Override
	public int getAuditSequenceNumber() {
		return auditSequenceNumber;
	}

	@Override
	public long getAuditTick() {
		return auditTick;
	}

	public String getError() {
		return error;
	}

	protected int getSessionId() {
		return sessionId;
	}

	protected void setAuditCommand(char auditCommand) {
		this.auditCommand = auditCommand;
	}

	protected void setAuditMessage(String auditMessage) {
		this.auditMessage = auditMessage;
	}

	protected void setAuditSeal(byte[] auditSeal) {
		this.auditSeal = auditSeal;
	}

	protected void setAuditSequenceNumber(int auditSequenceNumber) {
		this.auditSequenceNumber = auditSequenceNumber;
	}

	protected void setAuditTick(long auditTimestamp) {
		this.auditTick = auditTimestamp;
	}

	public void setError(String error) {
		this.error = error;
	}

	protected void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
}
