/*
 * Thrown by basicRun when the license check fails. The no-argument constructor takes its text from
 * the package message bundle.
 */
package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;

public class CredentialModifierLicenseException extends LicenseException {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	public CredentialModifierLicenseException() {
		super(Msg.getString("CredentialModifierLicenseException.msg"));
	}

	public CredentialModifierLicenseException(String message) {
		super(message);
	}
}
