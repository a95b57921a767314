/*
 * Represents a sign-me signer at one signature level as an X.509 principal whose certificate and
 * issuer chain are fetched lazily. getCertificatePath looks up a token for the username and the
 * level's capabilities through the device's partner session. It turns that token's certificate id
 * into a chain through the device and caches the array. createCertificate and createIssuer both
 * read from that cached path. Equality and hash code depend only on the signature level, not on
 * username or status. getEncryptionAlgorithmName reads only the cached field and never triggers a
 * fetch.
 */
package de.obvara.security.device.signme.device;

import de.galrovex.signme.api.v2.gen.SignerStatus;
import de.galrovex.signme.api.v2.gen.Token;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.signme.common.ISignMeLevel;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.facade.IFacade;
import de.obvara.tools.facade.IFacadeSupport;
import de.obvara.tools.lang.LangTools;

import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Optional;

public class SignMePrincipal extends CommonX509Principal implements IFacadeSupport {

    private final String username;
    private final SignerStatus status;

    private final ISignMeLevel signatureLevel;
    /**
     * Null means not loaded yet; an empty array means loaded with no token found; it is replaced
     * directly by setCertificatePath.
     */
    private IX509PublicKeyCertificate[] certificatePath;

    public SignMePrincipal(IDevice device, String username, ISignMeLevel level, SignerStatus status) {
        // No certificate is handed to the superclass here, and the level's id is passed in its
        // place; a null level fails with a NullPointerException on getId.
        super(device, null, level.getId());
        this.username = username;
        this.signatureLevel = level;
        this.status = status;
    }

    @Override
    protected IX509PublicKeyCertificate createCertificate() {
        try {
            IX509PublicKeyCertificate[] certs = getCertificatePath();
            // An empty path means no matching token, so the principal has no certificate and null
            // is returned.
            if (certs.length <= 0) {
                return null;
            }
            // Element 0 is treated as the principal's own certificate, and the rest as its
            // issuers.
            return certs[0];
        } catch (SecurityApplicationException e) {
            // a problem occured accessing the application layer -> no
            // certificate.
            // -> the wrapped exception contains the real problem
            return null;
        }
    }

    @Override
    public IFacade createFacade() {
        return new SignMePrincipalWrapper(this);
    }

    @Override
    protected CommonX509Principal createIssuer() {
        IssuerPrincipal issuer = null;
        try {
            IX509PublicKeyCertificate[] chain = getCertificatePath();
            // With only the own certificate there is nothing to build an issuer from.
            if (chain.length < 2) {
                return issuer;
            }
            // Issuers are built from the last element down to index 1, each getting the previously
            // built one as its issuer. For a chain [own, intermediate, root], i=2 builds root with
            // a null issuer and i=1 builds intermediate over root, which is returned.
            for (int i = chain.length - 1; i > 0; i--) {
                IssuerPrincipal current = new IssuerPrincipal(getDevice(),
                        chain[i],
                        issuer);
                issuer = current;
            }
            return issuer;
        } catch (SecurityApplicationException e) {
            // a problem occured accessing the application layer -> no issuer.
            // -> the wrapped exception contains the real problem
            return issuer;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SignMePrincipal)) {
            return false;
        }
        // Only the signature level counts, so principals for different usernames at the same level
        // compare equal, matching hashCode.
        return LangTools.equals(getSignatureLevel(), ((SignMePrincipal) obj).getSignatureLevel());
    }

    public IX509PublicKeyCertificate[] getCertificatePath() throws SecurityApplicationException {
        // The lookup runs once per cache fill. A failure leaves the field null, so the next call
        // tries again, while an empty result stays cached.
        if (certificatePath == null) {
            try {
                Optional<Token> opt = SignMeTools.signMeGetToken(getDevice().getPartnerSession(),
                        username, getSignatureLevel().getCapabilities());
                // A missing token becomes an empty array rather than null, so callers can test the
                // length.
                certificatePath = opt
                        .map(token -> {
                            try {
                                return getDevice().createCertificateChain(
                                        token.getCertificateId());
                            } catch (Exception e) {
                                // The lambda cannot throw checked exceptions, so they are wrapped
                                // and recovered by the outer catch.
                                throw ExceptionTools.wrap(e);
                            }
                        })
                        .orElseGet(() -> new IX509PublicKeyCertificate[0]);
            } catch (Exception e) {
                // A SecurityApplicationException in the cause chain is rethrown; if none is
                // found a new one is thrown with the unwrapped exception as its cause.
                throw ExceptionTools.unwrapTypedFromChain(e,
                        SecurityApplicationException.class);
            }
        }
        return certificatePath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.obvara.security.device.common.CommonX509Principal#getDevice()
     */
    @Override
    public SignMeDevice getDevice() {
        return (SignMeDevice) super.getDevice();
    }

    /**
     * Return the name of the algorithm used to encrypt a digest.
     * 
     * @return The encryption algorithm.
     */
    public String getEncryptionAlgorithmName() {
        // Only the cached path is consulted. Before it is loaded or set, or when no token exists,
        // the level's default name is returned.
        if (certificatePath == null || certificatePath.length == 0)
            return getSignatureLevel().getDefaultEncryptionAlgorithmName();

        var cert = certificatePath[0];
        var key = cert.getPublicKey();

        // The key type decides the name; any key that is neither EC nor RSA also yields "ECDSA".
        if (key instanceof ECPublicKey)
            return "ECDSA";
        if (key instanceof RSAPublicKey)
            return "RSA";
        return "ECDSA";
    }

    /**
     * Return the signatureLevel.
     * 
     * @return Returns the signatureLevel.
     */
    public ISignMeLevel getSignatureLevel() {
        return signatureLevel;
    }

    /**
     * Return the status.
     * 
     * @return the status
     */
    public SignerStatus getStatus() {
        return status;
    }

    /**
     * Return the username.
     * 
     * @return Returns the username.
     */
    public String getUsername() {
        return username;
    }

    public boolean hasCapability(String capability) {
        // The capability name is resolved with valueOf on the generated type, then compared by
        // identity with each capability of the level until one matches.
        de.galrovex.signme.api.v2.gen.TokenCapability tokenCapability = de.galrovex.signme.api.v2.gen.TokenCapability
                .valueOf(capability);
        for (de.galrovex.signme.api.v2.gen.TokenCapability aCapability : getSignatureLevel().getCapabilities()) {
            if (tokenCapability == aCapability)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the level alone, consistent with equals.
        return getSignatureLevel().hashCode();
    }

    /**
     * Set the certificatePath.
     * 
     * @param certificatePath
     *            The certificatePath to set.
     */
    public void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
        // Replaces the cache; passing null makes the next getCertificatePath call fetch again.
        this.certificatePath = certificatePath;
    }
}
