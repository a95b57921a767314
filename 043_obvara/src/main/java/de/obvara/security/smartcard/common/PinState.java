/*
 * The base of the PIN states, holding a fixed PIN info and leaving the capability flags to
 * subclasses. In the shown code, PinStateNotAvailable is the only subclass that reports itself as
 * unavailable.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public abstract class PinState {

	private final IPinInfo pinInfo;

	protected PinState(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

	public abstract String getId();

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public abstract int getRetries();

	public abstract boolean isActive();

	public boolean isAvailable() {
		return true;
	}

	public abstract boolean isChangeable();

	public abstract boolean isInitializable();

	public abstract boolean isResettable();

	public abstract boolean isVerifiable();

}
