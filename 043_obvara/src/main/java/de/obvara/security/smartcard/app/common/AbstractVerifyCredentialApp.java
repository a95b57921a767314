/*
 * Card application for verifying a pin. It offers only pins that are not fixed as candidates and
 * supplies its own message bundle, prompt prefix and application type to the shared credential
 * logic.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVerifyCredentialApp extends
		AbstractCredentialApp implements IVerifyCredentialApplication {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Fixed pins are dropped and the rest keep their input order; an empty input gives an empty
	 * array.
	 */
	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		for (IPinInfo pinInfo : pinInfos) {
			if (pinInfo.isFixed()) {
				continue;
			}
			result.add(pinInfo);
		}
		return result.toArray(new IPinInfo[result.size()]);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IVerifyCredentialApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "VerifyCredentialApp"; //$NON-NLS-1$
	}

}
