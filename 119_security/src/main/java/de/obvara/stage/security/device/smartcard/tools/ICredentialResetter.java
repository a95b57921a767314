/*
 * Marker type for processors that reset a PIN with its resetting PIN.
 */
package de.obvara.stage.security.device.smartcard.tools;

public interface ICredentialResetter extends ICredentialProcessor {

}
