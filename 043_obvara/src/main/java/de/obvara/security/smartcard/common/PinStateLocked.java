/*
 * An active PIN with 0 retries that cannot be verified, changed or initialized. Resetting is
 * allowed when the flag says so.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateLocked extends PinState {

	private final boolean resettable;

	public PinStateLocked(IPinInfo pinInfo) {
		// Without an explicit flag, the PIN counts as resettable.
		this(pinInfo, true);
	}

	public PinStateLocked(IPinInfo pinInfo, boolean resettable) {
		super(pinInfo);
		this.resettable = resettable;
	}

	@Override
	public String getId() {
		return "locked";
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
		return false;
	}

	@Override
	public boolean isResettable() {
		return resettable;
	}

	@Override
	public boolean isVerifiable() {
		return false;
	}

}
