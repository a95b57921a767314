/*
 * Builds SmartcardAuthenticator instances. basicCreateApp has the device run a callback on its
 * IAuthenticateApplication, naming the argument signerIdentifier. The callback wraps the card
 * application, optionally builds the certificate path and initializes authentication with the
 * holder certificate. Exceptions inside the callback are wrapped there and unwrapped afterwards
 * into an ObjectCreationException.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory which creates a {@link SmartcardAuthenticator}.
 * 
 */
public class SmartcardAuthenticatorFactory
		extends
		CommonSecurityApplicationFactory<SmartcardDevice, SmartcardAuthenticator> {

	@Override
	protected SmartcardAuthenticator basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			return getDevice(args).withCardApplication(
					IAuthenticateApplication.class, args, "signerIdentifier",
					cardApp -> {
						try {
							SmartcardAuthenticator app = new SmartcardAuthenticator(
									getDevice(args), cardApp);

							// A failed path build is ignored and keeps the constructor's
							// holder-plus-CA path.
							if (isIncludeCertificatePath(args)) {
								try {
									app.buildCertificatePath();
								} catch (Exception e) {
									// ignore
								}
							}
							IX509PublicKeyCertificate cert = cardApp
									.getCardHolderCertificate();
							initAuthentication(app, cert, args);
							return app;
						} catch (Exception e) {
							throw ExceptionTools.wrap(e);
						}
					});
		} catch (Exception e) {
			throw ExceptionTools.unwrapTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected String getArgNamePassword() {
		return "signerPassword";
	}

	public Class<SmartcardAuthenticator> getResultType() {
		return SmartcardAuthenticator.class;
	}

	/**
	 * includeCertificatePath overrides includeCertificateChain, which defaults to true. For
	 * example, chain=false with no path argument gives false, and adding path=true gives true.
	 */
	public boolean isIncludeCertificatePath(IArgs args) {
		boolean value = ArgTools.getBoolStrict(args, "includeCertificateChain",
				true);
		value = ArgTools.getBoolStrict(args, "includeCertificatePath", value);
		return value;
	}
}
