// Stand-in for the Windows platform SDK native layer (user32 windows and monitors); Windows only, so here calls fail or report nothing.
package de.obvara.os.win.platformsdk.winuser;

/**
 * System configuration (GetSystemMetrics).
 */
public class Configuration {

	/**
	 * The system metric <code>index</code>; 0 when it is not available, as GetSystemMetrics
	 * answers on failure.
	 */
	public static int getSystemMetrics(int index) {
		return 0;
	}

	private Configuration() {
		super();
	}
}
