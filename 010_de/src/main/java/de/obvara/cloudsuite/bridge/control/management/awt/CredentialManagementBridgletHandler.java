/*
 * Connects the credential management bridglet to its AWT UI. createUi builds a fresh
 * CredentialManagementUI, and setValue hands the whole bridglet to that UI.
 */
package de.obvara.cloudsuite.bridge.control.management.awt;

import de.obvara.cloudsuite.bridge.control.common.awt.DeviceBridgletHandler;
import de.obvara.cloudsuite.bridge.control.management.CredentialManagementBridglet;
import de.obvara.cloudsuite.ui.management.CredentialManagementUI;

public class CredentialManagementBridgletHandler
		extends DeviceBridgletHandler<CredentialManagementBridglet, CredentialManagementUI> {

	@Override
	protected CredentialManagementUI createUi() {
		return new CredentialManagementUI();
	}

	@Override
	protected void setValue(CredentialManagementBridglet bridglet, CredentialManagementUI ui) {
		ui.setValue(bridglet);
	}

}
