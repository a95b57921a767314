/*
 * Mutable value object for one audit record: the protocol fills in its command, tick, sequence
 * number and seal through the protected setters. Readers see it only through IAuditEntry.
 */
package de.obvara.security.audit.v2.core;

/**
 * An entry in an audit stream.
 */
public class AuditEntry implements IAuditEntry {

	private char auditCommand;

	private String auditMessage;

	private byte[] auditSeal;

	private int auditSequenceNumber;

	private long auditTick;

	@Override
	public char getAuditCommand() {
		return auditCommand;
	}

	@Override
	public String getAuditMessage() {
		// A message that was never set reads as empty, so the digest code can call getBytes on it;
		// heartbeat and close entries never set one.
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

	protected void setAuditTick(long value) {
		this.auditTick = value;
	}

}
