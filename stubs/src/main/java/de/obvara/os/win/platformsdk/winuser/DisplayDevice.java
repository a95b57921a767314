// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

/**
 * The DISPLAY_DEVICE structure describing a display adapter or monitor.
 */
public class DisplayDevice {

	private final String deviceId;

	private final String deviceName;

	public DisplayDevice(String deviceName, String deviceId) {
		this.deviceName = deviceName;
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
