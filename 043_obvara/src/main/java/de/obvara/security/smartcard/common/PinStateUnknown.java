/*
 * An active, changeable and verifiable PIN whose retry count is not given. Resetting depends on
 * the flag, which defaults to true.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateUnknown extends PinState {

	private final boolean resettable;

	public PinStateUnknown(IPinInfo pinInfo) {
		this(pinInfo, true);
	}

	public PinStateUnknown(IPinInfo pinInfo, boolean resettable) {
		super(pinInfo);
		this.resettable = resettable;
	}

	@Override
	public String getId() {
		return "unknown";
	}

	@Override
	public int getRetries() {
		// Returns -1 where the other states return a count or 0.
		return -1;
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
		return false;
	}

	@Override
	public boolean isResettable() {
		return resettable;
	}

	@Override
	public boolean isVerifiable() {
		return true;
	}

}
