/*
 * Changes a PIN. basicModifyCredential gets an IChangeCredentialApplication, picks the PIN, sets
 * the old secret, the new secret and the same-value-for-all flag, then calls changeCredential and
 * ok(). The connection is released in a finally block, whatever the outcome.
 */
package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class CredentialChanger extends CommonCredentialProcessor implements
		ICredentialChanger {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	static public boolean isUseSameValueForAllPINs(IArgs context) {
		// The flag defaults to false when the arg is absent.
		return ArgTools.getBool(context, ARG_SAMEVALUEFORALLCREDENTIALS, false);
	}

	public CredentialChanger(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicModifyCredential() throws Exception {
		IChangeCredentialApplication cardApplication = null;
		try {
			cardApplication = createCardApplication(IChangeCredentialApplication.class);
			IPinInfo pinInfo = getPinInfo(cardApplication
					.getSupportedPinInfos());
			// With no PIN chosen and the flag off, the method returns quietly without calling
			// ok(). With the flag on, it goes on with a null pinInfo.
			if (pinInfo == null) {
				if (isUseSameValueForAllPINs(getArgs())) {
					// all credentials get the same value, go on without a
					// specific one
				} else {
					return;
				}
			}
			cardApplication.setOldPin(getSecret());
			cardApplication.setNewPin(getNewSecret());
			cardApplication.setPinInfo(pinInfo);
			cardApplication
					.setSameValueForAllPins(isUseSameValueForAllPINs(getArgs()));
			cardApplication.changeCredential();
			ok();
		} finally {
			// This is null-safe, which matters when createCardApplication threw before an
			// application existed.
			releaseConnection(cardApplication);
		}
	}
}
