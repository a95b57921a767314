/*
 * Combines a PIN's static info with its current state and the state of the PIN that can reset it,
 * and answers which operations a user may perform. Each check has a plain form and a context form;
 * the context form first looks for a pin property such as "verifiable.<context>", and only if that
 * is empty falls back to the plain rule. A null state counts as not allowed.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class PinView {
	private final IPinInfo pinInfo;

	private final PinState pinState;

	private final PinState resettingPinState;

	private IMessageBundle messageBundle;

	public PinView(IPinInfo pinInfo, PinState pinState,
			PinState resettingPinState) {
		super();
		this.pinInfo = pinInfo;
		this.pinState = pinState;
		this.resettingPinState = resettingPinState;
	}

	public IMessageBundle getMessageBundle() {
		return messageBundle;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public PinState getPinState() {
		return pinState;
	}

	public IPinInfo getResettingPinInfo() {
		return pinInfo.getResettingPinInfo();
	}

	public PinState getResettingPinState() {
		return resettingPinState;
	}

	/**
	 * A fixed PIN is never changeable, whatever its state reports.
	 */
	public boolean isChangeable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return pinState != null && pinState.isChangeable();
	}

	/**
	 * A non-empty property decides alone through Boolean.parseBoolean, even for a fixed PIN: with
	 * context "sig", "changeable.sig"="true" gives true and any other text gives false.
	 */
	public boolean isChangeable(String context) {
		if (StringTools.isEmpty(context)) {
			return isChangeable();
		}
		String property = pinInfo.lookupProperty("changeable." + context); //$NON-NLS-1$
		if (StringTools.isEmpty(property)) {
			return !pinInfo.isFixed() && pinState != null
					&& pinState.isChangeable();
		}
		return Boolean.parseBoolean(property);
	}

	public boolean isInitializable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return pinState != null && pinState.isInitializable();
	}

	/**
	 * Follows the same pattern as isChangeable(String), with "initializable.<context>" as the
	 * override key.
	 */
	public boolean isInitializable(String context) {
		if (StringTools.isEmpty(context)) {
			return isInitializable();
		}
		String property = pinInfo.lookupProperty("initializable." + context); //$NON-NLS-1$
		if (StringTools.isEmpty(property)) {
			return !pinInfo.isFixed() && pinState != null
					&& pinState.isInitializable();
		}
		return Boolean.parseBoolean(property);
	}

	/**
	 * Resetting needs both this PIN to be resettable and the resetting PIN to be verifiable, so a
	 * missing resetting state blocks it.
	 */
	public boolean isResettable() {
		return pinState != null && pinState.isResettable()
				&& resettingPinState != null && resettingPinState.isVerifiable();
	}

	public boolean isResettable(String context) {
		if (StringTools.isEmpty(context)) {
			return isResettable();
		}
		String property = pinInfo.lookupProperty("resettable." + context); //$NON-NLS-1$
		if (StringTools.isEmpty(property)) {
			return pinState != null && pinState.isResettable()
					&& resettingPinState != null
					&& resettingPinState.isVerifiable();
		}
		return Boolean.parseBoolean(property);
	}

	public boolean isVerifiable() {
		return pinState != null && pinState.isVerifiable();
	}

	/**
	 * Here the fixed flag plays no part; only the property or the PIN state counts.
	 */
	public boolean isVerifiable(String context) {
		if (StringTools.isEmpty(context)) {
			return isVerifiable();
		}
		String property = pinInfo.lookupProperty("verifiable." + context); //$NON-NLS-1$
		if (StringTools.isEmpty(property)) {
			return pinState != null && pinState.isVerifiable();
		}
		return Boolean.parseBoolean(property);
	}

	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

}
