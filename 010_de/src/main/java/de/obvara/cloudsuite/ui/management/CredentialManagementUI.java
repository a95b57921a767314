package de.obvara.cloudsuite.ui.management;

import de.obvara.cloudsuite.control.management.ICredentialManagementControl;
import de.obvara.cloudsuite.ui.common.DeviceControlUI;

/**
 * The user interface of a credential management bridglet: the credential pages while its control asks for
 * authentication, else the splash page.
 */
public class CredentialManagementUI extends DeviceControlUI<ICredentialManagementControl> {

	public CredentialManagementUI() {
		// The control is set later; DeviceControlUI starts with no value.
		super();
	}
}
