/*
 * Static entry point to the native Wintab functions. Info queries call wtInfo with a category and
 * an index and turn a zero result into WintabException. Variable-size items are read in two calls,
 * first for the byte size and then into a buffer of that size. The class also opens and closes
 * contexts, fetches packets by serial, and lists devices by probing ordinals until one fails.
 */
package de.obvara.wintab;

import de.obvara.nativec.type.NativeArray;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeShort;
import de.obvara.os.win.platformsdk.windef.WindowHandle;
import de.obvara.wintab.nativec.HCTX;
import de.obvara.wintab.nativec.WintabFunctions;
import de.obvara.wintab.nativec._AXIS;
import de.obvara.wintab.nativec._LOGCONTEXT;
import de.obvara.wintab.nativec._PACKET;

import java.util.ArrayList;
import java.util.List;

public class Wintab {

	/**
	 * Device list built once by getDevices and returned unchanged afterwards.
	 */
	private static Device[] Devices;

	public static void closeContext(Context context) {
		WintabFunctions.WtNI.wtClose(context.getNativeObject());
	}

	public static Packet fetchPacket(Context context, int serial) {
		_PACKET packet = new _PACKET();
		// wtPacket fills the fresh struct for the given serial, and the Packet keeps the context
		// it came from.
		WintabFunctions.WtNI.wtPacket(context.getNativeObject(), serial, packet);
		return new Packet(packet, context);
	}

	public static Logcontext getContextInfo(Device device) throws WintabException {
		_LOGCONTEXT logContext = new _LOGCONTEXT();
		// Queries category 400 plus the device ordinal at index 0 into a fresh log context struct.
		if (WintabFunctions.WtNI.wtInfo(400 + device.getIndex(), 0, logContext) == 0) {
			throw new WintabException();
		}
		return new Logcontext(logContext, device);
	}

	@Deprecated
	public static Logcontext getDefaultLogcontext() throws WintabException {
		_LOGCONTEXT logContext = new _LOGCONTEXT();
		if (WintabFunctions.WtNI.wtInfo(3, 0, logContext) == 0) {
			throw new WintabException();
		}
		// Attaches device 0, and Device.get can throw if probing that device fails.
		return new Logcontext(logContext, Device.get(0));
	}

	public static Device[] getDevices() {
		if (Devices == null) {
			List<Device> devices = new ArrayList<>(2);
			// Probes ordinals 0, 1, 2 and so on until Device.get throws, so with two devices
			// ordinal 2 fails and the array has length 2.
			for (int i = 0; true; i++) {
				Device device;
				try {
					device = Device.get(i);
				} catch (WintabException e) {
					break;
				}
				devices.add(device);
			}
			Devices = devices.toArray(new Device[devices.size()]);
		}
		return Devices;
	}

	public static Axis getInfoAxis(int category, int index) throws WintabException {
		_AXIS result = new _AXIS();
		if (WintabFunctions.WtNI.wtInfo(category, index, result) == 0) {
			throw new WintabException();
		}
		return new Axis(result);
	}

	public static Axis[] getInfoAxisArray(int category, int index) throws WintabException {
		// A null buffer asks only for the byte size, so a size of 36 with a 12-byte record gives 3
		// axes, and integer division drops any remainder.
		int sz = WintabFunctions.WtNI.wtInfo(category, index, null);
		if (sz == 0) {
			throw new WintabException();
		}
		int length = sz / _AXIS.META.getByteCount();
		NativeArray result = NativeArray.create(_AXIS.META, length);
		if (WintabFunctions.WtNI.wtInfo(category, index, result) == 0) {
			throw new WintabException();
		}
		Axis[] axis = new Axis[length];
		for (int i = 0; i < length; i++) {
			axis[i] = new Axis((_AXIS) result.getNativeObject(i));
		}
		return axis;
	}

	public static int getInfoInt(int category, int index) throws WintabException {
		NativeInt result = new NativeInt();
		if (WintabFunctions.WtNI.wtInfo(category, index, result) == 0) {
			throw new WintabException();
		}
		return result.intValue();
	}

	public static short getInfoShort(int category, int index) throws WintabException {
		NativeShort result = new NativeShort();
		if (WintabFunctions.WtNI.wtInfo(category, index, result) == 0) {
			throw new WintabException();
		}
		return result.shortValue();
	}

	public static String getInfoString(int category, int index) throws WintabException {
		// Same sizing pass as getInfoAxisArray: the buffer holds exactly the reported bytes, and
		// the string is read from offset 0.
		int sz = WintabFunctions.WtNI.wtInfo(category, index, null);
		if (sz == 0) {
			throw new WintabException();
		}
		NativeBuffer result = new NativeBuffer(sz);
		if (WintabFunctions.WtNI.wtInfo(category, index, result) == 0) {
			throw new WintabException();
		}
		return result.getString(0);
	}

	public static short getInterfaceInfoImplVersion() throws WintabException {
		return Wintab.getInfoShort(1, 3);
	}

	public static int getInterfaceInfoNDevices() throws WintabException {
		return Wintab.getInfoInt(1, 4);
	}

	public static short getInterfaceInfoSpecVersion() throws WintabException {
		return Wintab.getInfoShort(1, 2);
	}

	public static String getInterfaceInfoWintabId() throws WintabException {
		return Wintab.getInfoString(1, 1);
	}

	@Deprecated
	public static Axis getNPressure() throws WintabException {
		return Device.get(0).getInfoNPressure();
	}

	@Deprecated
	public static boolean isHardwareIntegrated() throws WintabException {
		return Device.get(0).isHardwareIntegrated();
	}

	public static Context openContext(WindowHandle windowHandle, Logcontext logContext) throws WintabException {
		// The Context constructor registers with WindowHandler, so the window is already
		// subclassed by the time this returns.
		HCTX hctx = WintabFunctions.WtNI.wtOpen(windowHandle.getNativeObject(), logContext.getNativeObject(),
				true);
		// A null handle means the open failed.
		if (hctx == null) {
			throw new WintabException();
		}
		return new Context(hctx, windowHandle, logContext);
	}
}
