/*
 * An active PIN with the given retry count, for which every operation is allowed. Its answers
 * match PinStateActiveOrTransport, and only the id differs.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;

public class PinStateNPAQSig extends PinState {

	private final int retries;

	public PinStateNPAQSig(IPinInfo pinInfo, int retries) {
		super(pinInfo);
		this.retries = retries;
	}

	@Override
	public String getId() {
		return "npa-qsig";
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
