package de.obvara.cloudsuite.ui.portal;

import de.obvara.cloudsuite.control.portal.IAuthenticationControl;
import de.obvara.cloudsuite.ui.common.DeviceControlUI;

/**
 * The user interface of an authentication bridglet: the credential pages while its control asks for
 * authentication, else the splash page.
 */
public class AuthenticationUI extends DeviceControlUI<IAuthenticationControl> {

	public AuthenticationUI() {
		// The control arrives later; until then updateView shows nothing.
		super();
	}
}
