/*
 * Supplies the SignatureUI for MeetingSignatureBridglet requests: createUi builds the panel and
 * setValue hands it the bridglet, with everything else inherited from DeviceBridgletHandler.
 */
package de.obvara.cloudsuite.bridge.control.workflow.awt;

import de.obvara.cloudsuite.bridge.control.common.awt.DeviceBridgletHandler;
import de.obvara.cloudsuite.bridge.control.workflow.MeetingSignatureBridglet;
import de.obvara.cloudsuite.ui.workflow.SignatureUI;

public class MeetingSignatureBridgletHandler
		extends
		DeviceBridgletHandler<MeetingSignatureBridglet, SignatureUI> {

	public MeetingSignatureBridgletHandler() {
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
	protected void setValue(MeetingSignatureBridglet bridglet, SignatureUI ui) {
		ui.setValue(bridglet);
	}
}
