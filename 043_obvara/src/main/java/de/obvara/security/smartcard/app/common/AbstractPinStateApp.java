/*
 * Base for applications that report PIN states. It holds one pin info, set through setPinInfo, and
 * exposes it only as the authentication PIN. The bundle and the "PinStateApp" prefix select the
 * prompts.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.IMessageBundle;

abstract public class AbstractPinStateApp
		extends
			CardApplicationAdapter
		implements
			IPinStateApplication {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IPinInfo pinInfo;

	public AbstractPinStateApp() {
		super();
	}

	public IPinInfo getAuthenticationPinInfo() {
		// Returns null until setPinInfo has been called.
		return pinInfo;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "PinStateApp";
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

}
