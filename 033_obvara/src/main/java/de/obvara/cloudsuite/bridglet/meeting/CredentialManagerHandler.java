/*
 * Sets up a credential management meeting. At construction the handler makes a 32-byte random
 * challenge. It adds that challenge, the bridglet factory name and a smart card expiry action of
 * warning to the base handler's parameters. Unlike the authenticator, nothing here checks a
 * response against the challenge.
 */
package de.obvara.cloudsuite.bridglet.meeting;

import de.obvara.cloudsuite.meeting.bridglet.BridgletHandler;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class CredentialManagerHandler extends BridgletHandler {

    private byte[] challenge;

    public CredentialManagerHandler(IArgs result) {
        super(result);
        // There is no setter, so this challenge stays fixed for the handler's life.
        this.challenge = ByteArrayTools.createRandomBytes(32);
    }

    @Override
    protected int getRequiredParticipantCount() {
        return 3;
    }

    @Override
    protected IArgs onGetParameters() {
        IArgs parameters = super.onGetParameters();

        ArgTools
                .putPath(parameters,
                        "bridglet.factory", "de.obvara.cloudsuite.bridge.control.management.CredentialManagementBridglet"); //$NON-NLS-1$
        ArgTools
                .putPath(
                        parameters,
                        "bridglet.args.deviceProvider.smartcard.principalValidation.notAfter.action", "warning"); //$NON-NLS-1$
        ArgTools.putPath(parameters, "bridglet.args.challenge", this.challenge); //$NON-NLS-1$
        return parameters;
    }

}
