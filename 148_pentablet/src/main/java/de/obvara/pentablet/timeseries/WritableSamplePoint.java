package de.obvara.pentablet.timeseries;

/**
 * A {@link SamplePoint} whose channel values are filled in one by one.
 */
public class WritableSamplePoint extends SamplePoint {

	/**
	 * The map starts empty; channels are filled in with put.
	 */
	public WritableSamplePoint() {
		super();
	}

	/**
	 * Set the value of channel <code>type</code>.
	 */
	public void put(ChannelType<?> type, int value) {
		values.put(type, value);
	}
}
