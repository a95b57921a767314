/*
 * Revocation state for OCSP checks, identified by its constant state id.
 */
package de.obvara.security.validation;

public interface IVSOCSP extends IVSRevocation {

	public static String STATE_ID = "ocspState";

}
