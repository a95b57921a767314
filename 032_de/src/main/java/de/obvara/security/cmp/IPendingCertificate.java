/*
 * Result of a certificate request not yet completed, carrying a checkAfter value for the next
 * poll.
 */
package de.obvara.security.cmp;

public interface IPendingCertificate extends ICertificationResult {

	public long getCheckAfter();

}
