/*
 * Signs already computed digests with a private key held by the Windows NCrypt key store, choosing
 * ECDSA or RSA behaviour once at construction from the algorithm of the certificate's public key.
 * basicSign decodes the incoming bytes into a digest and fetches the certificate's key from
 * WindowsDevice. It then calls NCrypt.signHash with the chosen variant's padding info and flags,
 * frees the key, and lets the variant encode the raw result. All algorithm-specific behaviour
 * lives in the variant field, which the constructor sets and nothing else replaces.
 */
package de.obvara.security.device.windows.signing;

import de.obvara.os.win.cng.bcrypt.PaddingInfo;
import de.obvara.os.win.cng.bcrypt.Pkcs1PaddingInfo;
import de.obvara.os.win.cng.ncrypt.Key;
import de.obvara.os.win.cng.ncrypt.NCrypt;
import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.windows.device.WindowsDevice;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;

/**
 * {@link ISigner} implementation using NCrypt
 */
public class WindowsSigner extends CommonSigner {

    /**
     * Hooks that basicSign and getEncryptionAlgorithmName delegate to, so the signing path itself
     * stays the same for both key types.
     */
    private interface IVariant {
        byte[] encodeSignature(byte[] signature, PublicKey publicKey);

        String getEncryptionAlgorithmName();

        int getSignFlags();

        PaddingInfo<?> getSignPaddingInfo(IDigest digest) throws SecurityApplicationException;
    }

    private class VariantECDSA implements IVariant {

        @Override
        public byte[] encodeSignature(byte[] signature, PublicKey publicKey) {
            // The bytes returned by NCrypt are re-encoded through EcdsaTools, which also receives
            // the public key, before they leave basicSign.
            return EcdsaTools.encodeDerSigValue(signature, publicKey);
        }

        @Override
        public String getEncryptionAlgorithmName() {
            return "ECDSA";
        }

        @Override
        public int getSignFlags() {
            // ECDSA passes no flags and, below, null padding info to signHash.
            return 0;
        }

        @Override
        public PaddingInfo<?> getSignPaddingInfo(IDigest digest) {
            return null;
        }
    }

    private class VariantRSA implements IVariant {

        @Override
        public byte[] encodeSignature(byte[] signature, PublicKey publicKey) {
            // The RSA result from NCrypt is returned as is, with no re-encoding.
            return signature;
        }

        @Override
        public String getEncryptionAlgorithmName() {
            return "RSA";
        }

        @Override
        public int getSignFlags() {
            // PKCS#1 padding flag
            return 2;
        }

        @Override
        public PaddingInfo<?> getSignPaddingInfo(IDigest digest) throws SecurityApplicationException {
            // The PKCS#1 padding info carries the digest algorithm name. If getDigestAlgorithm
            // throws here, the key has already been opened, and basicSign's finally block still
            // frees it.
            final Pkcs1PaddingInfo paddingInfo = new Pkcs1PaddingInfo();
            paddingInfo.setAlgId(getDigestAlgorithm(digest));
            return paddingInfo;
        }
    }

    private final static IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Holds the same four names that getDigestAlgorithm accepts, and is reported through
     * getSupportedHashAlgorithmNames.
     */
    public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
            .asList(new String[] { "SHA1", "SHA256", "SHA384", "SHA512" });

    /**
     * Argument name that WindowsSignerFactory.getCertificateProvider reads to select the
     * certificate store.
     */
    public static final String ARG_SIGNER_STORE = "signerStore";

    /**
     * Built on first call to getLabel and reused after that.
     */
    private String label;

    private IVariant variant;

    /**
     * Construct the signer.
     *
     * @param device
     *            The device instance associated with this signer.
     * @param cert
     *            The signer certificate to be used.
     */
    public WindowsSigner(WindowsDevice device, IX509PublicKeyCertificate cert) {
        super(device);
        setCertificatePath(new IX509PublicKeyCertificate[] { cert });
        // setCertificatePath must run first, because getCertificate reads from the path it sets.
        final String algorithm = getCertificate().getPublicKey().getAlgorithm();
        if (PpkTools.isSignatureAlgorithmECDSA(algorithm)) {
            variant = new VariantECDSA();
        } else if (PpkTools.isSignatureAlgorithmRSA(algorithm)) {
            variant = new VariantRSA();
        } else {
            // Any key algorithm that is neither ECDSA nor RSA fails here, so a constructed signer
            // always has a non-null variant.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    protected byte[] basicSign(byte[] rawData) throws SecurityApplicationException {
        // rawData is an encoded digest, not the message itself; a decoding IOException surfaces as
        // SecurityApplicationException.
        IDigest digest = parseDigest(rawData);
        try {
            final Key k = WindowsDevice.getKey(getCertificate());
            try {
                // The key is freed in the finally block whether signHash, the padding lookup or
                // the encoding succeeds or throws.
                byte[] signedData = NCrypt.signHash(k, variant.getSignPaddingInfo(digest), digest.getBytes(),
                        variant.getSignFlags());
                return variant.encodeSignature(signedData, getCertificate().getPublicKey());
            } finally {
                k.free();
            }
        } catch (WinerrorException e) {
            // Windows API errors are wrapped so that callers see only
            // SecurityApplicationException.
            throw new SecurityApplicationException(e);
        }
    }

    @Override
    protected IPrincipal createPrincipal(IX509PublicKeyCertificate cert) {
        return getDevice().createPrincipal(cert);
    }

    @Override
    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        return null;
    }

    @Override
    public int getApproximatedContainerSize() {
        // Fixed estimate of 16 × 1024 = 16384 bytes, regardless of key or certificate.
        return 16 * 1024;
    }

    @Override
    public WindowsDevice getDevice() {
        return (WindowsDevice) super.getDevice();
    }

    /**
     * Maps each supported digest name to the same string for NCrypt. Any other name, for example
     * "MD5", throws SecurityApplicationException.
     */
    protected String getDigestAlgorithm(IDigest digest) throws SecurityApplicationException {
        final String algorithm = digest.getAlgorithmName();
        switch (algorithm) {
            case "SHA1":
                return "SHA1";
            case "SHA256":
                return "SHA256";
            case "SHA384":
                return "SHA384";
            case "SHA512":
                return "SHA512";
            default:
                throw new SecurityApplicationException("Unsupported digest algorithm: " + digest.getAlgorithmName());
        }
    }

    @Override
    public String getEncryptionAlgorithmName() {
        return variant.getEncryptionAlgorithmName();
    }

    @Override
    public String getLabel() {
        // Computed lazily from the certificate subject through the message bundle, then cached in
        // the label field.
        if (label == null) {
            label = Msg.getString("WindowsSigner.label", //$NON-NLS-1$
                    new Object[] { CertificateTools.getSubjectLabel(getCertificate()) });
        }
        return label;
    }

    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return SUPPORTED_DIGEST_ALGORITHMS;
    }

    @Override
    public boolean isBasic() {
        return true;
    }

    protected IDigest parseDigest(byte[] rawData) throws SecurityApplicationException {
        try {
            return DigestTools.decode(rawData);
        } catch (IOException e) {
            throw new SecurityApplicationException(e);
        }
    }

}
