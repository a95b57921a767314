/*
 * Signs the challenge given at construction with an IAuthenticator. The inherited execute creates
 * the application, authenticates it when a challenge exists and then calls sign, which stores the
 * authenticator's output in response for AuthenticationControl to read. The whole run is wrapped
 * in a progress report of one unit. Without a challenge, no signing happens and response stays
 * null.
 */
package de.obvara.cloudsuite.control.portal;

import de.obvara.cloudsuite.control.security.SignatureStep;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

public class AuthenticationStep extends
		SignatureStep<AuthenticationControl, IAuthenticator> {

	private byte[] challenge;

	private byte[] response;

	public AuthenticationStep(IX509Principal principal, byte[] challenge,
			AuthenticationControl parent) {
		super(principal, IAuthenticator.class, parent);
		this.challenge = challenge;
	}

	@Override
	protected void execute() throws Exception {
		IProgressMonitor progress = Reporter.get()
				.reportActivityStart(
						PACKAGE.Messages
								.getMessage("AuthenticationStep.progressMessage"), //$NON-NLS-1$
						0);
		progress.begin("authenticate", 1.0f); //$NON-NLS-1$
		try {
			// The single unit is reported as done before the signing itself runs.
			progress.worked(1.0f);
			super.execute();
		} finally {
			// Ending in finally closes the progress report even when execute throws.
			progress.end();
		}
	}

	/**
	 * @return the challenge
	 */
	public byte[] getChallenge() {
		return challenge;
	}

	/**
	 * @return the response
	 */
	public byte[] getResponse() {
		return response;
	}

	@Override
	protected boolean hasSubject() {
		return challenge != null;
	}

	@Override
	protected void sign(IAuthenticator authenticator)
			throws SecurityApplicationException {
		// Without a challenge the authenticator is the do-nothing proxy from
		// createSecurityApplication, so the step only logs.
		if (!hasSubject()) {
			PACKAGE.Log.info(
					getLogLabel() + "no challenge found - run in identification mode");
		} else {
			response = authenticator.sign(challenge);
		}
	}

}
