/*
 * Supplies the SignatureUI for SignatureBridglet requests: createUi builds the panel and setValue
 * hands it the bridglet, with everything else inherited from DeviceBridgletHandler.
 */
package de.obvara.cloudsuite.bridge.control.workflow.awt;

import de.obvara.cloudsuite.bridge.control.common.awt.DeviceBridgletHandler;
import de.obvara.cloudsuite.bridge.control.workflow.SignatureBridglet;
import de.obvara.cloudsuite.ui.workflow.SignatureUI;

public class SignatureBridgletHandler
		extends
		DeviceBridgletHandler<SignatureBridglet, SignatureUI> {

	public SignatureBridgletHandler() {
		super();
	}

	/**
	 * Returns a new instance on each call, so no UI state is shared between requests.
	 */
	@Override
	protected SignatureUI createUi() {
		return new SignatureUI();
	}

	@Override
	protected void setValue(SignatureBridglet bridglet, SignatureUI ui) {
		ui.setValue(bridglet);
	}
}
