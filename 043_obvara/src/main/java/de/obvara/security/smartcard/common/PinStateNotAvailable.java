/*
 * The only state shown that overrides isAvailable to return false. Every other flag is false too,
 * and it reports 0 retries.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateNotAvailable extends PinState {

	public PinStateNotAvailable(IPinInfo pinInfo) {
		super(pinInfo);
	}

	@Override
	public String getId() {
		return "unavailable";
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
	public boolean isAvailable() {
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
