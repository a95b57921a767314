package de.obvara.cloudsuite.ui.management;

import de.obvara.cloudsuite.control.management.IImportControl;
import de.obvara.cloudsuite.ui.common.DeviceControlUI;

/**
 * The user interface of an import bridglet: the credential pages while its control asks for
 * authentication, else the splash page.
 */
public class ImportUI extends DeviceControlUI<IImportControl> {

	public ImportUI() {
		// Starts without a control, as DeviceControlUI requires.
		super();
	}
}
