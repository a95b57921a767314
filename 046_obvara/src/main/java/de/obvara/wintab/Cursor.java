/*
 * Caches one Cursor per global cursor index and queries once which packet data items that cursor
 * supports.
 */
package de.obvara.wintab;

import java.util.Arrays;

public class Cursor {

	/**
		 * Global cursor index, offset into the cursor info category.
		 */
		private int index;

		private static Cursor[] Cursors = new Cursor[12];

		public static Cursor get(int index) {
			Cursor cursor;
			// An index past the end grows the array to exactly index+1, so get(15) on 12 slots
			// gives 16 slots.
			if (index >= Cursors.length) {
				Cursors = Arrays.copyOf(Cursors, index + 1);
				cursor = null;
			} else {
				cursor = Cursors[index];
			}
			if (cursor == null) {
				cursor = new Cursor(index);
				Cursors[index] = cursor;
			}
			return cursor;
		}

		private int packetData = -1;

		private Cursor(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public int getInfoPktData() throws WintabException {
			// -1 means not yet queried, and a failing query leaves it at -1 so the next call
			// retries.
			if (packetData == -1) {
				packetData = Wintab.getInfoInt(200 + index, 3);
			}
			return packetData;
		}

		public boolean isDataItemSupported(int dataItem) throws WintabException {
			return (getInfoPktData() & dataItem) != 0;
		}

}
