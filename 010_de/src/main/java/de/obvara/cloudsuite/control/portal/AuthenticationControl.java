/*
 * Runs an authentication for a selected principal. It reads a challenge byte array from the
 * control's arguments and passes it to each AuthenticationStep it creates. When a step finishes,
 * it stores that step's signed response as the last response. initializeFromArgs has to run before
 * any step is created, because each step gets the challenge value current at that time.
 */
package de.obvara.cloudsuite.control.portal;

import de.obvara.cloudsuite.control.security.SignatureControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.functor.ArgTools;

public class AuthenticationControl extends SignatureControl implements
		IAuthenticationControl<Void> {

	private static final long serialVersionUID = 1L;

	private byte[] challenge;

	// The last response signed from a principal.
	private byte[] lastResponse;

	public AuthenticationControl(IActivity<?> parent,
			CloudSuiteRootDeviceProvider provider) {
		super(parent, provider);
	}

	@Override
	protected AuthenticationStep basicCreateSignatureStep(IPrincipal principal) {
		// The cast requires the selected principal to be an IX509Principal; any other principal
		// throws ClassCastException here.
		return new AuthenticationStep((IX509Principal) principal, challenge,
				this);
	}

	@Override
	protected String getDeviceApplication() {
		return "Authentication";
	}

	/**
	 * @return the lastResponse
	 */
	public byte[] getLastResponse() {
		return lastResponse;
	}

	@Override
	protected void initializeFromArgs() throws Exception {
		super.initializeFromArgs();
		// If the challenge argument is absent, the challenge stays null, and each step then runs
		// in identification mode without signing.
		challenge = ArgTools.getByteArray(getArgs(), ARG_CHALLENGE, null);
	}

	@Override
	protected void onStepFinished(IActivity<?> step) {
		// The response is recorded before the superclass records the step's principal; in
		// identification mode the response is null and replaces the previous response.
		setLastResponse(((AuthenticationStep) step).getResponse());
		super.onStepFinished(step);
	}

	/**
	 * @param lastResponse
	 *            the lastResponse to set
	 */
	public void setLastResponse(byte[] lastResponse) {
		this.lastResponse = lastResponse;
	}

}
