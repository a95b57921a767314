/*
 * Signs one document through the UPReg service in two remote steps, on behalf of a parent
 * UPRegSigner that supplies the service client, the algorithm settings and the authentication
 * conversation. The constructor chains rt1Generate onto the parent's authentication, and
 * rt1Generate needs a zbToken from assignZbToken by the time it runs. sign then runs rt2Sign with
 * the new digest, completes this instance's own conversation, and hands it out only after the
 * parent's commitIfNecessary conversation finishes. fail lets the parent end the signature
 * conversation with an error instead.
 */
package de.obvara.security.device.upreg;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.upreg.client.Hash;
import de.obvara.security.device.upreg.client.HashAlgorithm;
import de.obvara.security.device.upreg.client.Rt1GenerateRequest;
import de.obvara.security.device.upreg.client.Rt1GenerateResponse;
import de.obvara.security.device.upreg.client.Rt2SignRequest;
import de.obvara.security.device.upreg.client.Rt2SignResponse;
import de.obvara.security.device.upreg.client.UPRegServiceClient;
import de.obvara.security.device.upreg.client.UPRegServiceException;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parameterized signer instances obtained from a parent {@link UPRegSigner}. The actual signature is delivered once
 * the parent has committed, if necessary.
 */
public class ParameterizedUPRegSigner extends BareBoneSigner {

    private static final IMessageBundle Messages = PACKAGE.Messages;

    private Logger logger = LoggerFactory.getLogger(getClass());

    private UPRegSigner parent;

    private String name;

    /**
     * The previous signature, its digest and its revision are sent to rt1Generate; rt2Sign
     * continues the numbering from signedRevision.
     */
    private byte[] lastSignature;

    private IDigest signedDigest;

    private int signedRevision;

    private String zbToken;

    /**
     * Set only once rt1Generate succeeds; rt2Sign refuses to run before that.
     */
    private boolean authorized;

    /**
     * Completed by sign or fail, with the signature or an error; sign and whenSigned expose it
     * only behind other conversations.
     */
    private IConversation<ISignatureData> conversation;

    private IConversation<Rt1GenerateResponse> whenAuthorized;

    public ParameterizedUPRegSigner(UPRegSigner parent, String name, byte[] lastSignature, IDigest signedDigest,
            int signedRevision) {
        super();
        this.parent = parent;
        this.name = name;
        this.lastSignature = lastSignature;
        this.signedDigest = signedDigest;
        this.signedRevision = signedRevision;

        // Named by toString, which reads parent and name, so both must be assigned above this
        // line.
        this.conversation = new Conversation<>(toString());

        // rt1Generate runs when the parent's authentication conversation completes, and its
        // response becomes the result of whenAuthorized.
        this.whenAuthorized = parent.whenAuthenticated().thenApply(nothing -> rt1Generate());
    }

    public void assignZbToken(String zbToken) {
        logger.trace("{}: useZbToken()", this);
        this.zbToken = zbToken;
    }

    public void fail(Throwable throwable) {
        conversation.completeExceptionally(throwable);
    }

    @Override
    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        return parent.getAlgorithmParameterSpec();
    }

    @Override
    public int getApproximatedContainerSize() {
        return parent.getApproximatedContainerSize();
    }

    @Override
    public IDevice getDevice() {
        return parent.getDevice();
    }

    @Override
    public String getEncryptionAlgorithmName() {
        return parent.getEncryptionAlgorithmName();
    }

    @Override
    public String getHashAlgorithmName() {
        return parent.getHashAlgorithmName();
    }

    @Override
    public String getPreferredHashAlgorithmName() {
        return parent.getPreferredHashAlgorithmName();
    }

    private UPRegServiceClient getServiceClient() {
        return parent.getServiceClient();
    }

    @Override
    public SignatureFormat getSignatureFormat() {
        return parent.getSignatureFormat();
    }

    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return parent.getSupportedHashAlgorithmNames();
    }

    private Rt1GenerateResponse rt1Generate() throws SecurityApplicationException {
        logger.trace("{}: rt1-generate()", this);

        // A null token here means assignZbToken was not called before authentication completed.
        if (this.zbToken == null) {
            throw new IllegalStateException("Not authenticated");
        }

        var request = new Rt1GenerateRequest(zbToken, toHash(signedDigest), lastSignature, signedRevision);
        try {
            var response = getServiceClient().rt1Generate(request);
            // Stays false when the service call throws, so a later sign fails with an
            // IllegalStateException.
            authorized = true;
            return response;
        } catch (UPRegServiceException exception) {
            // Wraps the service error in a localized message that names this signer.
            throw new SecurityApplicationException(Messages.getString("UPRegSigner.rt1GenerateError", name), //$NON-NLS-1$
                    exception);
        }
    }

    private ISignatureData rt2Sign(IToBeSignedData dataToBeSigned) throws SecurityApplicationException {
        logger.trace("{}: rt2-sign()", this);

        if (!authorized) {
            throw new IllegalStateException("Not authorized");
        }

        // Signs the new digest under the next revision, e.g. a previously signed revision 3 is
        // sent as 4.
        var request = new Rt2SignRequest(zbToken, toHash(dataToBeSigned.getDigest()), signedRevision + 1);

        try {
            var response = getServiceClient().rt2Sign(request);
            return SignatureData.create(response.getSignature());
        } catch (UPRegServiceException exception) {
            throw new SecurityApplicationException(Messages.getString("UPRegSigner.rt2SignError", name), //$NON-NLS-1$
                    exception);
        }
    }

    @Override
    public IConversation<ISignatureData> sign(IToBeSignedData dataToBeSigned) {
        try {
            // Failures are stored in the conversation rather than thrown, so the caller sees them
            // when it waits on the returned conversation.
            ISignatureData signature = rt2Sign(dataToBeSigned);
            conversation.complete(signature);
        } catch (SecurityApplicationException | IllegalStateException exception) {
            conversation.completeExceptionally(exception);
        }

        // The caller receives the signature only after the parent's commit step, when one is
        // needed, has finished.
        return parent.commitIfNecessary().thenCompose(nothing -> conversation);
    }

    private Hash toHash(IDigest digest) {
        // Maps the digest's algorithm name to the service's HashAlgorithm and passes the digest
        // bytes along with it.
        final HashAlgorithm algorithm = HashAlgorithm.forName(digest.getAlgorithmName());
        final byte[] value = digest.getBytes();
        return new Hash(algorithm, value);
    }

    @Override
    public String toString() {
        return String.format("%s:%s", parent, name);
    }

    public IConversation<Rt1GenerateResponse> whenAuthorized() {
        return whenAuthorized;
    }

    public IConversation<ISignatureData> whenSigned() {
        // Waits for rt1Generate to finish before exposing the signature conversation.
        return whenAuthorized.thenCompose(nothing -> conversation);
    }

}
