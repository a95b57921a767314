package de.obvara.security.audit.v2.core;

/**
 * An entry in an audit stream.
 */
public interface IAuditEntry {

	/**
	 * One command letter per entry, such as AuditV2Protocol's 'O', 'D', 'H', 'S' or 'C'.
	 */
	char getAuditCommand();

	String getAuditMessage();

	/**
	 * @return Returns the auditSeal.
	 */
	byte[] getAuditSeal();

	/**
	 * @return Returns the sequenceNumber.
	 */
	int getAuditSequenceNumber();

	long getAuditTick();

}
