/*
 * Argument keys shared by the credential processors: the certificate identifier filter, the PIN
 * selector, the current secret and the new secret or secrets.
 */
package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.stage.security.device.smartcard.common.ISmartcardProcessor;

public interface ICredentialProcessor extends ISmartcardProcessor {

	public static final String ARG_CREDENTIALIDENTIFIER = "credentialIdentifier";

	public static final String ARG_PIN = "pin";

	public static final String ARG_SECRET = "secret";

	public static final String ARG_NEWSECRET = "newSecret";
}
