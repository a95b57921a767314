/*
 * Reports a monitor state string from a MonitorControl built from the device provider. The query
 * runs on the bridglet's executor, and the caller waits for the answer.
 */
package de.obvara.cloudsuite.bridge.control.portal;

import de.obvara.cloudsuite.bridge.control.common.DeviceBridglet;
import de.obvara.cloudsuite.control.portal.IMonitorControl;
import de.obvara.cloudsuite.control.portal.MonitorControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;

import java.util.concurrent.Future;

public class MonitorBridglet extends DeviceBridglet<MonitorControl> implements IMonitorControl<Void> {

	private static final long serialVersionUID = 1L;

	public MonitorBridglet() {
		super();
	}

	@Override
	protected MonitorControl basicCreateDeviceControl(CloudSuiteRootDeviceProvider deviceProvider) {
		return new MonitorControl(this, deviceProvider);
	}

	@Override
	protected String getLicenseFeature() {
		return "monitor";
	}

	@Override
	public String getMonitorState() {
		// Submitting to the executor moves the control call onto that executor's thread, while the
		// caller blocks in get below.
		Future<String> future = getExecutorService().submit(() -> {
			return getDeviceControl().getMonitorState();
		});
		try {
			return future.get();
		} catch (Exception e) {
			// Any failure, such as interruption or an exception thrown by the control, comes back
			// as the text <error> rather than being thrown.
			return "<error>";
		}
	}
}
