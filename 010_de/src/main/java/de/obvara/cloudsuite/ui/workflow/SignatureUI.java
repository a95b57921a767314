package de.obvara.cloudsuite.ui.workflow;

import de.obvara.cloudsuite.control.workflow.ISignatureControl;
import de.obvara.cloudsuite.ui.common.DeviceControlUI;

/**
 * The user interface of a signature bridglet: the credential pages while its control asks for
 * authentication, else the splash page.
 */
public class SignatureUI extends DeviceControlUI<ISignatureControl> {

	public SignatureUI() {
		super();
	}
}
