/*
 * Marker type for processors that set a PIN from its transport PIN.
 */
package de.obvara.stage.security.device.smartcard.tools;

public interface ICredentialInitializer extends ICredentialProcessor {

}
