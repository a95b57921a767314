/*
 * Creates a SmartcardDecryptor for a decrypt-capable card application selected on the device. It
 * then prepares the decryptor's authentication from the card holder certificate and the arguments
 * before returning it.
 */
package de.obvara.security.device.smartcard.app.decrypt;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardDecryptorFactory extends CommonSecurityApplicationFactory<SmartcardDevice, SmartcardDecryptor> {

	public SmartcardDecryptorFactory() {
	}

	@Override
	protected SmartcardDecryptor basicCreateApp(IArgs args) throws ObjectCreationException {
		try {
			// The decryptorIdentifier argument name is passed with the args to select the card
			// application. The certificate for initAuthentication is read from cardApp, not from
			// the new decryptor.
			return getDevice(args) //
					.withCardApplication(IDecryptApplication.class,
							args,
							"decryptorIdentifier",
							cardApp -> {
								try {
									SmartcardDecryptor app = new SmartcardDecryptor(
											getDevice(args), cardApp);
									IX509PublicKeyCertificate cert = cardApp.getCardHolderCertificate();
									initAuthentication(app, cert, args);
									return app;
								} catch (Exception e) {
									throw ExceptionTools.wrap(e);
								}
							});
		} catch (Exception e) {
			throw ExceptionTools.unwrapTypedFromChain(e, ObjectCreationException.class);
		}
	}

	@Override
	protected String getArgNamePassword() {
		// Password argument key used by this factory in place of the base factory's name.
		return "decryptorPassword";
	}

	@Override
	public Class getResultType() {
		return IDecryptor.class;
	}

}
