/*
 * Builds a WindowsSigner from an argument set. It resolves the signer certificate through the
 * "signerIdentifier" argument and a certificate provider, then creates the signer for the
 * factory's WindowsDevice. It then applies the signature label, the PIN fetched from the device,
 * the authentication prompt and, optionally, the full certificate path. Any exception on this path
 * is converted into an ObjectCreationException.
 */
package de.obvara.security.device.windows.signing;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.windows.device.WindowsDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

/**
 * Factory for windows based signer
 *
 */
public class WindowsSignerFactory extends
        CommonSecurityApplicationFactory<WindowsDevice, WindowsSigner> {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    private static final ILogger Log = PACKAGE.Log;

    @Override
    protected WindowsSigner basicCreateApp(IArgs args) throws ObjectCreationException {
        try {
            final IX509PublicKeyCertificate cert = getCertificate(
                    args,
                    "signerIdentifier"); //$NON-NLS-1$
            // A missing certificate fails creation here, before the WindowsSigner constructor
            // could dereference it.
            if (cert == null) {
                throw new ObjectCreationException("no signer certificate found"); //$NON-NLS-1$
            }
            WindowsSigner result = new WindowsSigner((WindowsDevice) getDevice(), cert);
            // The signature label defaults to an empty string when the argument is absent.
            result.setSignatureLabel(ArgTools.getString(args, "signatureLabel", //$NON-NLS-1$
                    "")); //$NON-NLS-1$
            // set the information required to log on to the signer
            char[] authenticationPin = getDevice().getSecret(args,
                    "signerPassword", //$NON-NLS-1$
                    cert);
            result.setAuthenticationPin(authenticationPin);
            result.setAuthenticationPrompt(getAuthenticationPrompt(args));
            // buildCertificatePath runs only after the constructor has set the certificate the
            // path starts from.
            if (isIncludeCertificatePath(args)) {
                result.buildCertificatePath();
            }
            return result;
        } catch (Exception e) {
            // Whatever was thrown above, including UnsupportedOperationException from the
            // constructor, is rethrown as ObjectCreationException.
            throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
        }
    }

    @Override
    protected ICertificateProvider getCertificateProvider(IArgs args)
            throws ObjectCreationException {
        // Uses the store named by the "signerStore" argument, falling back to the device's own
        // certificate provider.
        return CertificateProviderTools.getCertificateProvider(args, WindowsSigner.ARG_SIGNER_STORE,
                getDevice().getCertificateProvider());
    }

    @Override
    public Class<WindowsSigner> getResultType() {
        return WindowsSigner.class;
    }

    public boolean isIncludeCertificatePath(IArgs args) {
        // "includeCertificatePath" takes precedence over "includeCertificateChain". If neither
        // argument is given the result is true; if only "includeCertificateChain" is given as
        // false, the result is false.
        return ArgTools.getBool(args,
                "includeCertificatePath", //$NON-NLS-1$
                ArgTools.getBool(args, "includeCertificateChain", true)); //$NON-NLS-1$
    }

}
