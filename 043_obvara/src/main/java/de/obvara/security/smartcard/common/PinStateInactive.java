/*
 * A PIN that is not active and reports every capability as false, with 0 retries.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateInactive extends PinState {

	public PinStateInactive(IPinInfo pinInfo) {
		super(pinInfo);
	}

	@Override
	public String getId() {
		return "inactive";
	}

	@Override
	public int getRetries() {
		return 0;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isChangeable() {
		return false;
	}

	@Override
	public boolean isInitializable() {
		return false;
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
