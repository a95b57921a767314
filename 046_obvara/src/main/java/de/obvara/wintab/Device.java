/*
 * Keeps one Device per ordinal in a growable static table and reads its properties through Wintab
 * info queries in category 100 plus that ordinal. The cursor list and the packet data mask are
 * fetched once and cached, and the remaining info getters query on every call. The X and Y axes
 * feed getRect, and the cached mask feeds isDataItemSupported.
 */
package de.obvara.wintab;

import java.awt.Rectangle;
import java.util.Arrays;

public class Device {

	private static Device[] Devices = new Device[2];

	/**
		 * Ordinal number of the device, starting at 0.
		 */
		private int index;

		public static Device get(int index) throws WintabException {
			Device device;
			if (index >= Devices.length) {
				Devices = Arrays.copyOf(Devices, index + 1);
				device = null;
			} else {
				device = Devices[index];
			}
			if (device == null) {
				device = new Device(index);
				// A failing query throws before the store, so a missing device never enters the
				// table, and Wintab.getDevices stops probing at that point.
				device.getInfoName(); // init to check if device is available
				Devices[index] = device;
			}
			return device;
		}

		private int packetData = -1;

		private Cursor[] cursors;

		private Device(int index) {
			this.index = index;
		}

		public Logcontext getContextInfo() throws WintabException {
			return Wintab.getContextInfo(this);
		}

		public Cursor[] getCursors() throws WintabException {
			if (cursors == null) {
				int firstCsr = getInfoFirstCsr();
				int nCsrTypes = getInfoNCsrTypes();
				// Cursor indices run on from the first one, so first 3 with 2 types gives
				// Cursor.get(3) and Cursor.get(4), the same instances packets use.
				cursors = new Cursor[nCsrTypes];
				for (int i = 0; i < nCsrTypes; i++) {
					cursors[i] = Cursor.get(firstCsr + i);
				}
			}
			return cursors;
		}

		public int getIndex() {
			return index;
		}

		public int getInfoCsrData() throws WintabException {
			return Wintab.getInfoInt(100 + index, 8);
		}

		public int getInfoFirstCsr() throws WintabException {
			return Wintab.getInfoInt(100 + index, 4);
		}

		public int getInfoHardware() throws WintabException {
			return Wintab.getInfoInt(100 + index, 2);
		}

		public String getInfoName() throws WintabException {
			return Wintab.getInfoString(100 + index, 1);
		}

		public int getInfoNCsrTypes() throws WintabException {
			return Wintab.getInfoInt(100 + index, 3);
		}

		public Axis getInfoNPressure() throws WintabException {
			return Wintab.getInfoAxis(100 + index, 15);
		}

		public Axis[] getInfoOrientation() throws WintabException {
			return Wintab.getInfoAxisArray(100 + index, 17);
		}

		public int getInfoPktData() throws WintabException {
			// -1 means not yet fetched, and a failed query stays uncached and is retried on the
			// next call.
			if (packetData == -1) {
				packetData = Wintab.getInfoInt(100 + index, 6);
			}
			return packetData;
		}

		public String getInfoPnpId() throws WintabException {
			return Wintab.getInfoString(100 + index, 19);
		}

		public Axis[] getInfoRotation() throws WintabException {
			return Wintab.getInfoAxisArray(100 + index, 18);
		}

		public Axis getInfoTPressure() throws WintabException {
			return Wintab.getInfoAxis(100 + index, 16);
		}

		public Axis getInfoX() throws WintabException {
			return Wintab.getInfoAxis(100 + index, 12);
		}

		public Axis getInfoY() throws WintabException {
			return Wintab.getInfoAxis(100 + index, 13);
		}

		public Axis getInfoZ() throws WintabException {
			return Wintab.getInfoAxis(100 + index, 14);
		}

		public Rectangle getRect() throws WintabException {
			Axis xAxis = getInfoX();
			Axis yAxis = getInfoY();
			// Sizes count both ends of the range, so min 0 and max 99 give width 100, and the long
			// values are narrowed to int.
			return new Rectangle((int) xAxis.getMin(), (int) yAxis.getMin(), (int) (xAxis.getMax() - xAxis.getMin() + 1),
					(int) (yAxis.getMax() - yAxis.getMin() + 1));
		}

		public boolean isDataItemSupported(int dataItem) throws WintabException {
			// True if any bit of dataItem is set in the device's packet data mask.
			return (getInfoPktData() & dataItem) != 0;
		}

		public boolean isHardwareIntegrated() throws WintabException {
			// Only the lowest bit of the hardware info decides the result.
			return (getInfoHardware() & 1) != 0;
		}

}
