/*
 * An active PIN that can only be initialized. Change, reset and verify are all refused, and it
 * reports 0 retries.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateTransport extends PinState {

	public PinStateTransport(IPinInfo pinInfo) {
		super(pinInfo);
	}

	@Override
	public String getId() {
		return "transport";
	}

	@Override
	public int getRetries() {
		return 0;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isChangeable() {
		return false;
	}

	@Override
	public boolean isInitializable() {
		return true;
	}

	@Override
	public boolean isResettable() {
		return false;
	}

	@Override
	public boolean isVerifiable() {
		return false;
	}

}
