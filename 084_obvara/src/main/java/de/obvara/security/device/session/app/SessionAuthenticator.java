/*
 * Wraps an IAuthenticator for a session device: certificate-path calls pass straight to the
 * wrapped authenticator, while sign first touches the session expiration.
 */
package de.obvara.security.device.session.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.session.device.CommonSessionDevice;

public class SessionAuthenticator<T extends IAuthenticator> extends
		SessionSecurityApplication<T> implements IAuthenticator {

	public SessionAuthenticator(CommonSessionDevice device, T delegate) {
		super(device, delegate);
	}

	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getWrapped().getCertificatePath();
	}

	/**
	 * touch runs before delegating, so each signing attempt counts as an access even if the
	 * wrapped sign then throws.
	 */
	public byte[] sign(byte[] data) throws SecurityApplicationException {
		touch();
		return getWrapped().sign(data);
	}

}
