/*
 * Abstract base for card management applications on top of CardApplicationAdapter. It supplies the
 * "CardManagementApp" prompt prefix, the application type and the package message bundle, and it
 * reports whatever PIN info was last injected through setPinInfo.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.IMessageBundle;

abstract public class AbstractCardManagementApp extends CardApplicationAdapter
		implements ICardManagementApplication {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null until setPinInfo is called, so getAuthenticationPinInfo returns null before that.
	 */
	private IPinInfo pinInfo;

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return pinInfo;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "CardManagementApp";
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ICardManagementApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	/**
	 * There is no null check, so passing null clears the PIN info again.
	 */
	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}
}
