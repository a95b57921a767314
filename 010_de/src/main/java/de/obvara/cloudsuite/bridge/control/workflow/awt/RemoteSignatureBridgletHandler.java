/*
 * Supplies the SignatureUI for RemoteSignatureBridglet requests: createUi builds the panel and
 * setValue hands it the bridglet, with everything else inherited from DeviceBridgletHandler.
 */
package de.obvara.cloudsuite.bridge.control.workflow.awt;

import de.obvara.cloudsuite.bridge.control.common.awt.DeviceBridgletHandler;
import de.obvara.cloudsuite.bridge.control.workflow.RemoteSignatureBridglet;
import de.obvara.cloudsuite.ui.workflow.SignatureUI;

public class RemoteSignatureBridgletHandler
		extends
		DeviceBridgletHandler<RemoteSignatureBridglet, SignatureUI> {

	public RemoteSignatureBridgletHandler() {
		super();
	}

	/**
	 * Returns a new instance on each call, so no UI state is shared between handled requests.
	 */
	@Override
	protected SignatureUI createUi() {
		return new SignatureUI();
	}

	@Override
	protected void setValue(RemoteSignatureBridglet bridglet, SignatureUI ui) {
		ui.setValue(bridglet);
	}
}
