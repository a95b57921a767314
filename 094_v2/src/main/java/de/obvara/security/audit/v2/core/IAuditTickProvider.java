package de.obvara.security.audit.v2.core;

/**
 * Provide ticks for audit events.
 */
public interface IAuditTickProvider {

	/**
	 * Hashed into every entry as 8 bytes, little-endian.
	 */
	long getTick();
}
