package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.IMessageBundle;

/**
 * Some routines often needed in pin handling in smart card applications.
 *
 */
public class PinTools {

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The pinInfo argument is ignored here; only the state and the default bundle decide the
	 * label.
	 */
	public static String getPinRetriesLabel(IPinInfo pinInfo, PinState pinState) {
		return getPinRetriesLabel(pinState, Msg);
	}

	/**
	 * A label describing the retries left for the pin.
	 *
	 * @param pinState
	 * @param messageBundle
	 * @return
	 */
	public static String getPinRetriesLabel(PinState pinState,
			IMessageBundle messageBundle) {
		// A null bundle falls back to the package messages, so callers may pass null safely.
		if (messageBundle == null) {
			messageBundle = Msg;
		}
		// A negative retry count means the card did not report it, zero means the pin is blocked,
		// and any positive count is passed as the message argument.
		if (pinState.getRetries() < 0) {
			return messageBundle.getString("PinState.retries.unknown");
		} else if (pinState.getRetries() == 0) {
			return messageBundle.getString("PinState.retries.none");
		} else {
			return messageBundle.getString("PinState.retries.available",
					pinState.getRetries());
		}
	}

	public static String getPinStateLabel(IPinInfo pinInfo, PinState pinState,
			IPinInfo resettingPinInfo, PinState resettingPinState) {
		return getPinStateLabel(pinInfo, pinState, resettingPinInfo,
				resettingPinState, Msg);
	}

	/**
	 * A label describing the state of the pin.
	 *
	 * @param pinInfo
	 * @param pinState
	 * @param resettingPinInfo
	 *            The pinInfo that can be used to reset pinInfo or null if this
	 *            pin can not be reset.
	 * @param resettingPinState
	 *            The pinState for the pin that may be reset. Since pins may
	 *            have no state, this may be null.
	 * @return
	 */
	public static String getPinStateLabel(IPinInfo pinInfo, PinState pinState,
			IPinInfo resettingPinInfo, PinState resettingPinState,
			IMessageBundle messageBundle) {
		if (messageBundle == null) {
			messageBundle = Msg;
		}
		String resettingQualifier = "reset-none";
		String resettingLabel = "";

		// A reset qualifier is only chosen when both the resetting pin and its state are known;
		// otherwise "reset-none" and an empty label are used.
		if (resettingPinInfo != null && resettingPinState != null) {
			// Verifiable takes precedence over initializable when both hold.
			if (resettingPinState.isVerifiable()) {
				resettingQualifier = "reset-verifiable";
			} else if (resettingPinState.isInitializable()) {
				resettingQualifier = "reset-initializable";
			}
			resettingLabel = resettingPinInfo.getLabel();
		}

		String id = (pinState == null) ? "unknown" : pinState.getId();
		// The key is composed as "PinState.<id>.<qualifier>.label", for example
		// "PinState.unknown.reset-none.label" when pinState is null; the bundle must hold every
		// such combination.
		return messageBundle.getString("PinState." + id + "."
				+ resettingQualifier + ".label", pinInfo.getLabel(),
				resettingLabel);

	}

	private PinTools() {
		super();
	}
}
