/*
 * A time-stamp creator with no state of its own that forwards each request to the ITSA of its
 * TSADevice. The authority is fetched again on every call, so a later setTSA or configure on the
 * device also applies to creators that already exist.
 */
package de.obvara.security.device.tsa.timestamp;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.device.tsa.device.TSADevice;
import de.obvara.tools.yalf.api.ILogger;

public class TSATimestampCreator extends LocalSecurityApplication implements
		ITimestampCreator {

	private static final ILogger Log = PACKAGE.Log;

	public TSATimestampCreator(TSADevice device) {
		super(device);
	}

	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException {
		return getDevice().getTSA().createTimestamp(request);
	}

	@Override
	public TSADevice getDevice() {
		return (TSADevice) super.getDevice();
	}

}
