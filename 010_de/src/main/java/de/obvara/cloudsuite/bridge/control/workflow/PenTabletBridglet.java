/*
 * Returns pen tablet data under the timeSeriesBdb result key. finishWithResult stores the bytes,
 * sends the result, and then finishes.
 */
package de.obvara.cloudsuite.bridge.control.workflow;

import de.obvara.cloudsuite.bridge.control.common.CloudSuiteBridglet;
import de.obvara.cloudsuite.io.common.RemoteException;

public class PenTabletBridglet extends CloudSuiteBridglet {

	public PenTabletBridglet() {
		super();
	}

	public void finishWithResult(byte[] data) {
		setBytes(data);
		try {
			// If sending throws RemoteException, finish is skipped and the bridglet fails with
			// that exception instead.
			onSendResult();
			finish(null);
		} catch (RemoteException e) {
			fail(e);
		}
	}

	@Override
	protected String getLicenseFeature() {
		return "pentablet";
	}

	public void setBytes(byte[] data) {
		setResultValue("timeSeriesBdb", data);
	}

}
