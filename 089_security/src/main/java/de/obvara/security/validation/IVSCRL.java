/*
 * Revocation state for CRL checks, identified by its constant state id.
 */
package de.obvara.security.validation;

public interface IVSCRL extends IVSRevocation {

	public static String STATE_ID = "crlState";

}
