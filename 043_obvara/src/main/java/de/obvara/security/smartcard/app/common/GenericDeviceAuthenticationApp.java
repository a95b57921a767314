/*
 * Device authentication built directly on card commands. External authenticate and get challenge
 * each fetch a command object with getCommand, build a request APDU and send it with sendRequest.
 * Internal authenticate reuses the inherited cmdInternalAuthenticate. The public methods are thin
 * wrappers that expose only the response data.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdExternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdGetChallenge;

/**
 * A device authentication application for card operations based on simple
 * command sets as found in many national standards.
 */
public class GenericDeviceAuthenticationApp extends
		AbstractDeviceAuthenticationApp {

	protected void cmdExternalAuthenticate(byte[] authData)
			throws CardApplicationException {
		ICmdExternalAuthenticate cmd = getCommand(ICmdExternalAuthenticate.class);
		RequestAPDU req = cmd.create(authData);
		// The response APDU is not kept or returned here.
		sendRequest(cmd, req);
	}

	protected ResponseAPDU cmdGetChallenge() throws CardApplicationException {
		ICmdGetChallenge cmd = getCommand(ICmdGetChallenge.class);
		// The request is always built with the fixed argument 8; the size parameter of
		// getChallenge never reaches this call.
		RequestAPDU req = cmd.create(8);
		return sendRequest(cmd, req);
	}

	@Override
	public void externalAuthenticate(byte[] authData)
			throws CardApplicationException {
		cmdExternalAuthenticate(authData);
	}

	@Override
	public byte[] getChallenge(int size) throws CardApplicationException {
		ResponseAPDU resp = cmdGetChallenge();
		return resp.getData();
	}

	@Override
	public byte[] internalAuthenticate(byte[] data, int size)
			throws CardApplicationException {
		// The size argument is passed through unchanged and only the response data is returned.
		return cmdInternalAuthenticate(data, size).getData();
	}

}
