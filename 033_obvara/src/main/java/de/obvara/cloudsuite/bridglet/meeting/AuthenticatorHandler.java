/*
 * Runs an authentication meeting and checks its answer. Each handler makes a 32-byte random
 * challenge and sends it in its parameters, together with the bridglet factory name and a smart
 * card expiry setting. When the outcome is ok, it validates the returned response against that
 * same challenge, using the public key of the returned certificate. The challenge field is what
 * links onGetParameters to hookOutcomeOk. Any missing or failing piece ends in an EncodedException
 * coded AuthenticationFailed.
 */
package de.obvara.cloudsuite.bridglet.meeting;

import de.obvara.cloudsuite.meeting.bridglet.BridgletHandler;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.security.PublicKey;

public class AuthenticatorHandler extends BridgletHandler {

    /**
     * Code shared by every rejection in hookOutcomeOk; only the message text tells the cases
     * apart.
     */
    private static final String EX_AUTHENTICATION_FAILED = "AuthenticationFailed";

    /**
     * Sent out by onGetParameters and later checked by hookOutcomeOk; getChallenge returns this
     * array itself.
     */
    private byte[] challenge;

    public AuthenticatorHandler(IArgs result) {
        super(result);
        // Fresh random bytes per handler, so each meeting gets its own challenge.
        this.challenge = ByteArrayTools.createRandomBytes(32);
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    @Override
    protected int getRequiredParticipantCount() {
        return 3;
    }

    @Override
    protected void hookOutcomeOk(IMeeting meeting) throws Exception {
        IArgs tmpResult = getResult();

        // Response and certificate are read from the handler's result args; a missing key yields
        // the null default and is rejected.
        byte[] response = ArgTools.getByteArray(tmpResult, "response", null); //$NON-NLS-1$
        if (response == null) {
            throw new EncodedException(EX_AUTHENTICATION_FAILED,
                    "'response' required"); //$NON-NLS-1$
        }

        byte[] certBytes = ArgTools.getByteArray(tmpResult, "certificate", //$NON-NLS-1$
                null);
        if (certBytes == null) {
            throw new EncodedException(EX_AUTHENTICATION_FAILED,
                    "'certificate' required"); //$NON-NLS-1$
        }

        // Only a certificate that exposes a public key can be used to check the response.
        IX509Certificate cert = CertificateTools.createCertificate(certBytes);
        if (!(cert instanceof IX509PublicKeyCertificate)) {
            throw new EncodedException(EX_AUTHENTICATION_FAILED,
                    "'certificate' not a public key certificate"); //$NON-NLS-1$
        }
        IX509PublicKeyCertificate pubCert = (IX509PublicKeyCertificate) cert;

        // Validates against the current challenge field, so a setChallenge after the parameters
        // went out would make a correct response fail.
        if (!validateBytes(getChallenge(), response, pubCert)) {
            throw new EncodedException(EX_AUTHENTICATION_FAILED,
                    "authentication response invalid"); //$NON-NLS-1$
        }
    }

    @Override
    protected IArgs onGetParameters() {
        IArgs parameters = super.onGetParameters();

        ArgTools
                .putPath(parameters,
                        "bridglet.factory", "de.obvara.cloudsuite.bridge.control.portal.AuthenticationBridglet");
        ArgTools
                .putPath(
                        parameters,
                        "bridglet.args.deviceProvider.smartcard.principalValidation.notAfter.action", "warning");
        ArgTools.putPath(parameters, "bridglet.args.challenge", this.challenge);
        return parameters;
    }

    /**
     * Replaces the challenge; call it before onGetParameters so the sent and the checked challenge
     * stay the same.
     */
    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    /**
     * Any exception from reading the key or validating becomes false, so hookOutcomeOk reports it
     * as an invalid response instead of passing the exception on.
     */
    protected boolean validateBytes(byte[] toBeValidated, byte[] ppk,
            IX509PublicKeyCertificate pubCert) throws Exception {
        try {
            PublicKey publicKey = pubCert.getPublicKey();
            return PpkTools.validate(ppk, publicKey, null, toBeValidated);
        } catch (Exception e) {
            return false;
        }
    }
}
