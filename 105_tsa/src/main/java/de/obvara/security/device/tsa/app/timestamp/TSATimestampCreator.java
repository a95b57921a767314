/*
 * Creates timestamps by handing each request to the ITSA held by the TSADevice the creator was
 * built with. The creator keeps no state of its own: createTimestamp reads the device's current
 * TSA on every call, so a later setTSA or reconfiguration takes effect at once.
 */
package de.obvara.security.device.tsa.app.timestamp;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.CommonTimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.device.tsa.device.TSADevice;
import de.obvara.security.tsa.ITSA;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSATimestampCreator extends CommonTimestampCreator {

	private static final Logger Log = LoggerFactory
			.getLogger(TSATimestampCreator.class);

	public TSATimestampCreator(TSADevice device) {
		super(device);
	}

	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException {
		ITSA tsa = getDevice().getTSA();
		return tsa.createTimestamp(request);
	}

	@Override
	public TSADevice getDevice() {
		// The cast holds because the only constructor accepts a TSADevice.
		return (TSADevice) super.getDevice();
	}

}
