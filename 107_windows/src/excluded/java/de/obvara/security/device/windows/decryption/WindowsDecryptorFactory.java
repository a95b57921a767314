/*
 * Builds WindowsDecryptor instances for a Windows device from call arguments. basicCreateApp
 * resolves the decryptor certificate and wires in the authentication prompt, password provider and
 * PIN taken from the arguments. It then runs the descriptor's policy and only logs any notices as
 * a warning. getCertificateProvider picks the store named by the decryptorStore argument, passing
 * the device's own provider as the default.
 */
package de.obvara.security.device.windows.decryption;

import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.windows.device.WindowsDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class WindowsDecryptorFactory extends
		CommonSecurityApplicationFactory<WindowsDevice, WindowsDecryptor> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final static ILogger Log = PACKAGE.Log;

	@Override
	protected WindowsDecryptor basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			//verify that an X509Certificate has been requested from the application
			IX509PublicKeyCertificate x509Certificate = getCertificate(args, "decryptorIdentifier");
			// A missing certificate ends creation before any decryptor is built.
			if (x509Certificate == null) {
				throw new ObjectCreationException("no decryptor certificate found");
			}

			WindowsDecryptor decryptor = new WindowsDecryptor(getDevice(),x509Certificate);
			decryptor.setAuthenticationPrompt(getAuthenticationPrompt(args));
			decryptor.setPasswordProvider(getPasswordProvider(args));
			// The PIN comes through the device from the decryptorPassword argument, looked up for
			// the chosen certificate.
			decryptor.setAuthenticationPin(((WindowsDevice)getDevice()).getSecret(args, "decryptorPassword",x509Certificate));

			// Policy notices are logged, not enforced: the decryptor is returned even when
			// validation reports notices.
			ISecurityApplicationPolicy policy = getDescriptor().getPolicy();
			if (policy != null) {
				IValidationResult result = policy.validate(decryptor);
				if (result.getNotices().size() > 0) {
					Log.log(Level.WARN, ValidationTools.getSummary(result));
				}
			}
			return decryptor;
		} catch (Exception e) {
			// Every failure, including the ObjectCreationException thrown above, is turned into an
			// ObjectCreationException found in or built from the cause chain, matching the throws
			// clause.
			throw (ObjectCreationException) ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected ICertificateProvider getCertificateProvider(IArgs args) throws ObjectCreationException {
		return CertificateProviderTools.getCertificateProvider(args, WindowsDecryptor.ARG_DECRYPTOR_STORE,((WindowsDevice)getDevice()).getCertificateProvider());
	}

	/**
	 * IDecryptor is the same type under which WindowsDevice registers this factory.
	 */
	public Class getResultType() {
		return IDecryptor.class;
	}

}
