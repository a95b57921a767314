/*
 * Creates SmartcardSigner instances for a signing application on a smartcard device chosen through
 * the arguments. basicCreateApp asks the device for an ISignApplication matched by the
 * "signerIdentifier" argument, builds the signer inside that callback, can replace its certificate
 * path, and sets up authentication from the arguments. Exceptions inside the callback are wrapped,
 * and the ObjectCreationException is then taken back out of the cause chain.
 */
package de.obvara.security.device.smartcard.app.signature;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardSignerFactory
		extends
			CommonSignerFactory<SmartcardDevice, SmartcardSigner> {

	public SmartcardSignerFactory() {
		super();
	}

	@Override
	protected SmartcardSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			return getDevice(args).withCardApplication(ISignApplication.class,
					args, "signerIdentifier", cardApp -> {
						try {
							SmartcardSigner app = new SmartcardSigner(
									getDevice(args), cardApp);
							if (isIncludeCertificatePath(args)) {
								// A failed path build is ignored, and the signer keeps the path
								// set in its constructor.
								try {
									app.buildCertificatePath();
								} catch (Exception e) {
									// ignore, the path stays as built by the signer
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
			throw ExceptionTools
					.unwrapTypedFromChain(e, ObjectCreationException.class);
		}

	}

	/**
	 * Name of the argument that carries the signer's password.
	 */
	protected String getArgNamePassword() {
		return "signerPassword";
	}

	public Class<SmartcardSigner> getResultType() {
		return SmartcardSigner.class;
	}

	protected boolean isIncludeCertificatePath(IArgs args) {
		// "includeCertificatePath" overrides "includeCertificateChain", and both default to true.
		// Example: only includeCertificateChain=false gives false, and adding
		// includeCertificatePath=true gives true.
		boolean value = ArgTools.getBoolStrict(args,
				"includeCertificateChain", true);
		value = ArgTools.getBoolStrict(args,
				"includeCertificatePath", value);
		return value;
	}

}
