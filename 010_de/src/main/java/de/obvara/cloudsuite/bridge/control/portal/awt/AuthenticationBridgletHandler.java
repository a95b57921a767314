package de.obvara.cloudsuite.bridge.control.portal.awt;

import de.obvara.cloudsuite.bridge.control.common.awt.DeviceBridgletHandler;
import de.obvara.cloudsuite.bridge.control.portal.AuthenticationBridglet;
import de.obvara.cloudsuite.ui.portal.AuthenticationUI;

public class AuthenticationBridgletHandler extends DeviceBridgletHandler<AuthenticationBridglet, AuthenticationUI> {

	@Override
	protected AuthenticationUI createUi() {
		return new AuthenticationUI();
	}

	@Override
	protected void setValue(AuthenticationBridglet bridglet, AuthenticationUI ui) {
		ui.setValue(bridglet);
	}

}
