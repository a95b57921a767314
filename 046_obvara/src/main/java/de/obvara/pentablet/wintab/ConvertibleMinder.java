package de.obvara.pentablet.wintab;

import de.obvara.app.activity.common.IComponent;
import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.windef.WindowHandle;
import de.obvara.os.win.platformsdk.winuser.DeviceContext;
import de.obvara.os.win.platformsdk.winuser.MultipleDisplayMonitors;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.ui.Toolkit;
import de.obvara.wintab.Context;
import de.obvara.wintab.Device;
import de.obvara.wintab.IPacketListener;
import de.obvara.wintab.Logcontext;
import de.obvara.wintab.Packet;
import de.obvara.wintab.Wintab;
import de.obvara.wintab.WintabException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Detect and store configuration properties for noticed wintab devices.
 * 
 * Provides methods to detect the wintab id and monitor id. Stores the detected
 * ids along with the related configuration using {@link PreferencesFactory}.
 */
public class ConvertibleMinder implements IPreferencesSyncher {

	public static final String PREF_AMENDDRIVERDATA = "amendDriverData";

	public static final String PREF_MONITORID = "monitorId";

	public static final String PREF_WINTABID = "wintabId";

	/**
	 * String identifying an empty {@link #wintabId} in preferences.
	 */
	private static final String WINTABID_EMPTY = "@";

	/**
	 * The empty string is mapped to the "@" marker so that an empty wintabId remains
	 * distinguishable from an unset one in preferences and in the UI.
	 */
	private static String toWintabIdFriendlyName(String wintabId) {
		if ("".equals(wintabId)) {
			return WINTABID_EMPTY;
		}
		return wintabId;
	}

	/** Device-Id of selected pen tablet */
	private String wintabId;

	/**
	 * Identifier of the monitor on which wintabId is active. {@code null}
	 * indicates that driverData should not be amended.
	 */
	private String monitorId;

	/** Store wintab/monitor configs if {@code true} */
	private boolean amendDriverData;

	private IPreferences preferences;

	/**
	 * Preferences are read during construction, so the getters already reflect stored values.
	 */
	public ConvertibleMinder() {
		preferences = PreferencesFactory.get().getRoot().node("de.obvara.prefs.pentablet")
				.node("de.obvara.prefs.pentablet.wintab").node("convertible");
		preferencesRestore();
	}

	/**
	 * 
	 * @return the monitor id (part of the display device id) for the
	 *         monitor/window on which the application is showing currently or
	 *         {@code null} if any error occurs.
	 */
	@InvocableMethod
	public String assignMonitorId() {
		GetActiveWindowActivity activity = new GetActiveWindowActivity();
		// Entering the activity yields the active window, which get() waits for below.
		activity.enter();

		try {
			WindowHandle windowHandle = WindowHandle.createFromAddress((activity.get()).getWin32WindowHandle());
			// 2 selects the monitor nearest to the window (MONITOR_DEFAULTTONEAREST)
			return DeviceContext
					.enumDisplayDevices(
							MultipleDisplayMonitors.monitorFromWindow(windowHandle, 2).getInfo().getDevice(), 0)
					.getDeviceId().substring(8, 15);

		} catch (ExecutionException | InterruptedException | WinerrorException e) {
			PACKAGE.Log.severe(e.getMessage(), e);
			RequestConfirmation.requestAcknowledge(activity,
					PACKAGE.Msg.getMessage("WintabEnvironment.messageTitle"),
					PACKAGE.Msg.getMessage("WintabEnvironment.assignMonitorFailed"), 30);
		}

		// Also returned after the failure has been acknowledged, so callers must handle null.
		return null;
	}

	/**
	 * Use wintab API to detect id of the pen tablet.
	 *
	 * @return the detected id or {@code null} if detection failed
	 */
	@InvocableMethod
	public String detectWintabId() {
		GetActiveWindowActivity activity = new GetActiveWindowActivity();
		activity.enter();

		// Every opened context is collected so all of them can be closed, whichever device answers
		// first.
		final Set<Context> contexts = new HashSet<Context>();
		try {
			WindowHandle windowHandle = WindowHandle.createFromAddress((activity.get()).getWin32WindowHandle());
			final CompletableFuture<String> future = new CompletableFuture<String>();

			Device[] devices = Wintab.getDevices();
			for (Device device : devices) {
				Logcontext logContext = device.getContextInfo();
				// Message-option contexts deliver packets to the listener below, and the first
				// packet from any device decides the id.
				logContext.setOptionMessages();
				Context context = logContext.open(windowHandle);
				contexts.add(context);
				context.addListener(new IPacketListener() {
					public void handlePacket(Packet packet) {
						try {
							// Later packets do nothing, because a completed future ignores further
							// complete calls.
							future.complete(toWintabIdFriendlyName(packet.getContext().getDevice().getInfoPnpId()));

						} catch (WintabException e) {
							PACKAGE.Log.severe(e.getMessage(), e);
							future.completeExceptionally(e);
						}
						// Contexts are closed later on the UI thread, not from inside the packet
						// callback that is still running.
						Toolkit.get().invokeLater(() -> {
							for (Context c : contexts) {
								c.close();
							}
						});
					}
				});
			}
			// wait until a packet has been received to get the device
			// that generated that packet
			return future.get(1, TimeUnit.MINUTES).toString();

		} catch (TimeoutException e) {
			// On timeout no packet arrived, so the contexts are still open and have to be closed
			// here.
			Toolkit.get().invokeLater(() -> {
				for (Context c : contexts) {
					c.close();
				}
			});
			RequestConfirmation.requestAcknowledge(null, PACKAGE.Msg.getMessage("WintabEnvironment.messageTitle"),
					PACKAGE.Msg.getMessage("WintabEnvironment.detectDeviceTimedOut"), 10);

		} catch (ExecutionException | InterruptedException | WintabException e) {
			PACKAGE.Log.severe(e.getMessage(), e);
			RequestConfirmation.requestAcknowledge(null, PACKAGE.Msg.getMessage("WintabEnvironment.messageTitle"),
					PACKAGE.Msg.getMessage("WintabEnvironment.detectDeviceFailed"), 30);
		}
		return null;
	}

	/**
	 * @return the monitorId
	 */
	public String getMonitorId() {
		return monitorId;
	}

	public String getWintabId() {
		return wintabId;
	}

	/**
	 * An empty wintabId is transformed to {@link #WINTABID_EMPTY}.
	 *
	 * @return the wintabId
	 */
	public String getWintabIdFriendlyName() {
		return toWintabIdFriendlyName(wintabId);
	}

	/**
	 * @return the amendDriverData
	 */
	public boolean isAmendDriverData() {
		return amendDriverData;
	}

	/**
	 * Check if configuration is turned on, pnpid matches wintabId and the
	 * device is attached to the required display.
	 *
	 * @param pnpid
	 * @param deviceName
	 * @return {@code true} if "both" match, else false.
	 * @throws WinerrorException
	 */
	public boolean isMatch(String pnpid, String deviceName) throws WinerrorException {
		// Checks run from cheapest to most expensive; the display query happens only when the
		// configuration is on and both ids are set.
		if (!amendDriverData) {
			return false;
		}

		// A null pnpid throws here; an unset wintabId never matches.
		if (!pnpid.equals(wintabId)) {
			return false;
		}

		if (monitorId == null) {
			return false;
		}

		// Substring test against the monitor id fragment that assignMonitorId stored.
		return (DeviceContext.enumDisplayDevices(deviceName, 0).getDeviceId().indexOf(monitorId) > -1);
	}

	@Override
	public void preferencesRestore() {
		amendDriverData = preferences.getBoolean(PREF_AMENDDRIVERDATA);
		monitorId = preferences.get(PREF_MONITORID);
		wintabId = preferences.get(PREF_WINTABID);
	}

	@Override
	public void preferencesStore() {
		preferences.putBoolean(PREF_AMENDDRIVERDATA, amendDriverData);
		preferences.put(PREF_MONITORID, monitorId);
		preferences.put(PREF_WINTABID, wintabId);
	}

	/**
	 * @param amendDriverData
	 *            the amendDriverData to set
	 */
	public void setAmendDriverData(boolean amendDriverData) {
		// Every setter except setWintabId writes all three values back to preferences at once.
		this.amendDriverData = amendDriverData;
		preferencesStore();
	}

	/**
	 * @param monitorId
	 *            the monitorId to set
	 */
	public void setMonitorId(String monitorId) {
		// An empty string clears the monitor, which turns off driver data amendment in isMatch.
		if ("".equals(monitorId)) {
			this.monitorId = null;
		} else {
			this.monitorId = monitorId;
		}
		preferencesStore();
	}

	/**
	 * Unlike the other setters, this does not persist; preferencesStore must be called separately.
	 */
	public void setWintabId(String wintabId) {
		this.wintabId = wintabId;
	}

	/**
	 * An empty string clears the wintabId, {@link #WINTABID_EMPTY} sets it to an
	 * empty string.
	 *
	 * @param wintabId
	 *            the wintabId to set
	 */
	public void setWintabIdFriendlyName(String wintabId) {
		// An empty input clears the id, while "@" explicitly selects a device whose pnp id is
		// empty.
		if ("".equals(wintabId)) {
			this.wintabId = null;
		} else if (WINTABID_EMPTY.equals(wintabId)) {
			this.wintabId = "";
		} else {
			this.wintabId = wintabId;
		}
		preferencesStore();
	}
}
