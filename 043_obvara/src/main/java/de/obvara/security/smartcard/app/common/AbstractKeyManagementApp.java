/*
 * Base for key-management applications whose private keys share one pin info. The pin info set
 * through setPinInfo is also reported as the authentication PIN. The message bundle and the
 * "KeyManagementApp" prefix tie the prompts to this application type.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.IMessageBundle;

/**
 * An abstract base class supporting a set of private keys protected by the same
 * {@link IPinInfo}.
 * 
 */
abstract public class AbstractKeyManagementApp extends CardApplicationAdapter
		implements
			IKeyManagementApplication {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IPinInfo pinInfo;

	public AbstractKeyManagementApp() {
		super();
	}

	public IPinInfo getAuthenticationPinInfo() {
		// Returns null until setPinInfo has been called.
		return getPinInfo();
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "KeyManagementApp";
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IKeyManagementApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

}
