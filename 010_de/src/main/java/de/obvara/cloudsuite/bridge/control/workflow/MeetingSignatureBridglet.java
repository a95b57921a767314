/*
 * A signature bridglet whose device control is a MeetingDocumentsSignatureControl created from the
 * given device provider. Results, documents and principal selection come from
 * CommonSignatureBridglet.
 */
package de.obvara.cloudsuite.bridge.control.workflow;

import de.obvara.cloudsuite.control.workflow.meeting.MeetingDocumentsSignatureControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;

public class MeetingSignatureBridglet extends CommonSignatureBridglet<MeetingDocumentsSignatureControl> {

	private static final long serialVersionUID = 1L;

	public MeetingSignatureBridglet() {
		super();
	}

	@Override
	protected MeetingDocumentsSignatureControl basicCreateDeviceControl(CloudSuiteRootDeviceProvider deviceProvider) {
		return new MeetingDocumentsSignatureControl(this, deviceProvider);
	}
}
