/*
 * Result of a certificate request, giving the request id it answers and its CMP session.
 */
package de.obvara.security.cmp;

public interface ICertificationResult {

	public int getCertReqId();

	public CMPSession getSession();

}
