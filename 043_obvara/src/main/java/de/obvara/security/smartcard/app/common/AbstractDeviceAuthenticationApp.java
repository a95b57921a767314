/*
 * Card application for device authentication that uses no cardholder PIN: getAuthenticationPinInfo
 * returns null, and the other overrides supply its application type, message bundle and prompt
 * prefix.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.IMessageBundle;

abstract public class AbstractDeviceAuthenticationApp extends
		CardApplicationAdapter implements IDeviceAuthenticationApplication {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public AbstractDeviceAuthenticationApp() {
		super();
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "DeviceAuthenticationApp";
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IDeviceAuthenticationApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}
}
