/*
 * An active PIN that allows every operation: change, initialize, reset and verify. It reports the
 * retry count it was given.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateActiveOrTransport extends PinState {

	private final int retries;

	public PinStateActiveOrTransport(IPinInfo pinInfo, int retries) {
		super(pinInfo);
		this.retries = retries;
	}

	@Override
	public String getId() {
		return "active-transport";
	}

	@Override
	public int getRetries() {
		return retries;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public boolean isInitializable() {
		return true;
	}

	@Override
	public boolean isResettable() {
		return true;
	}

	@Override
	public boolean isVerifiable() {
		return true;
	}

}
