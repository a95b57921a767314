/*
 * Adds the flag key that asks for one value for all PINs.
 */
package de.obvara.stage.security.device.smartcard.tools;

public interface ICredentialChanger extends ICredentialProcessor {

	public static final String ARG_SAMEVALUEFORALLCREDENTIALS = "sameValueForAllCredentials";

}
