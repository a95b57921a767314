/*
 * Connects the import bridglet to its UI. createUi builds a new ImportUI, and setValue passes the
 * bridglet itself to the UI.
 */
package de.obvara.cloudsuite.bridge.control.management.awt;

import de.obvara.cloudsuite.bridge.control.common.awt.DeviceBridgletHandler;
import de.obvara.cloudsuite.bridge.control.management.ImportBridglet;
import de.obvara.cloudsuite.ui.management.ImportUI;

public class ImportBridgletHandler extends DeviceBridgletHandler<ImportBridglet, ImportUI> {

	@Override
	protected ImportUI createUi() {
		return new ImportUI();
	}

	@Override
	protected void setValue(ImportBridglet bridglet, ImportUI ui) {
		ui.setValue(bridglet);
	}

}
