/*
 * Changes a card PIN in one of three ways, chosen in changeCredential: with old and new values set
 * beforehand, through the reader's secure pin entry, or by asking for the old, new and repeated
 * values through queryPin. Each path works on the PIN held by getPinInfo and selects that PIN's
 * directory before sending a change reference data command. With sameValueForAllPins, the literal
 * and prompt paths walk every supported PIN and point getPinInfo at each one in turn.
 * filterPinInfos narrows the offered PINs to the changeable ones, and the getMsg methods build the
 * titles and prompts shown to the user.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class AbstractChangeCredentialApp extends AbstractCredentialApp
		implements IChangeCredentialApplication {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static Logger Log = LoggerFactory
			.getLogger(AbstractChangeCredentialApp.class);

	/**
	 * When true, one pair of old and new values is applied to every entry of getSupportedPinInfos
	 * instead of only the current PIN; it also makes isSupportedSPE return false.
	 */
	private boolean sameValueForAllPins = false;

	/**
	 * Old value for the literal path; changeCredential reads it only when newPin is not empty.
	 */
	private Secret oldPin;

	/**
	 * An empty or unset value makes changeCredential take the secure pin entry or prompt path
	 * instead of the literal one.
	 */
	private Secret newPin;

	/**
	 * Decides whether secure pin entry asks for the current PIN; it selects the two-block or
	 * one-block command template and whether an old-PIN prompt is added.
	 */
	private boolean enterCurrentPin = true;

	public AbstractChangeCredentialApp() {
		super();
	}

	protected void basicChangeCredentialGui() throws CardApplicationException {
		IMessage title;
		IMessage prompt;
		title = getMsgTitleOld(false);
		prompt = getMsgPromptOld(false);
		// All three values are asked for before any card command is sent, so a mismatch between
		// the new and repeated value is reported before the card is touched.
		Secret tmpOldPin = queryPin(title, prompt);
		title = getMsgTitleNew(false);
		prompt = getMsgPromptNew(false);
		Secret tmpNewPin = queryPin(title, prompt);
		title = getMsgTitleRepeat(false);
		prompt = getMsgPromptRepeat(false);
		Secret repeatPin = queryPin(title, prompt);
		if (!LangTools.equals(tmpNewPin, repeatPin)) {
			throw new CardAuthenticationFailedException(
					getMessage("AbstractChangeCredentialApp.error.PinMismatch")
							.getString());
		}
		// The loop leaves getPinInfo pointing at the last supported PIN; a failure on one PIN
		// stops the loop, so PINs earlier in the list keep the new value and later ones the old.
		if (isSameValueForAllPins()) {
			for (IPinInfo pinInfo : getSupportedPinInfos()) {
				setPinInfo(pinInfo);
				Log.info("set all pins to same value, changing pin "
						+ getPinInfo().getLabel());
				basicChangeCredentialLiteral(tmpOldPin, tmpNewPin);
			}
		} else {
			basicChangeCredentialLiteral(tmpOldPin, tmpNewPin);
		}
	}

	protected void basicChangeCredentialLiteral(Secret oldPin, Secret newPin)
			throws CardApplicationException {
		// Selecting the PIN's directory first makes both the verify and the change command address
		// the PIN in its own DF.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		// Verification is skipped when the PIN already counts as verified; otherwise the old value
		// is checked with a verify command first.
		if (!isVerified(getPinInfo())) {
			try {
				cmdVerify(getPinInfo(), oldPin);
			} catch (CardStatusCodeException e) {
				int sw1 = e.getSw1();
				int sw2 = e.getSw2();
				// Status words 69 84, 69 85 and 6A 80 from the verify are swallowed and the change
				// command is still sent; any other status is rethrown. Example: sw1 0x69 with sw2
				// 0x82 passes all three inequality tests and reaches throw e.
				if ((sw1 != 0x69) || (sw2 != 0x84)) {
					if ((sw1 != 0x69) || (sw2 != 0x85)) {
						if ((sw1 != 0x6a) || (sw2 != 0x80)) {
							throw e;
						}
					}
				}
			}
		}
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		// In explicit mode only the new value is sent, relying on the verification just done;
		// otherwise old and new are both encoded with the PIN's codec and sent in one command.
		boolean explicit = cmd.isExplicitModeSupported();
		if (explicit) {
			cmdChangeCredential(getPinInfo(), newPin);
		} else {
			cmdChangeCredential(getPinInfo(), getPinInfo().getPinCodec(),
					oldPin, newPin);
		}
	}

	/**
	 * The command is built from codec templates in place of PIN blocks; the pin entry application
	 * fills and sends it, and the card product checks the reply against the template.
	 */
	protected void basicChangeCredentialSpe() throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		RequestAPDU template;
		ICmdChangeReferenceData cmdModify = getCommand(ICmdChangeReferenceData.class);
		// With enterCurrentPin the template carries two blocks, old and new; without it only the
		// new block, matching the prompts getMsgPrompts builds.
		if (isEnterCurrentPin()) {
			template = cmdModify.create(getPinInfo().getReference(), pinCodec
					.getTemplate(), pinCodec.getTemplate());
		} else {
			template = cmdModify.create(getPinInfo().getReference(), pinCodec
					.getTemplate());
		}
		// Support for indirect modify decides between one direct prompt and separate old, new and
		// repeat prompts.
		boolean indirect = getPinEntryApplication().supportsPinModifyIndirect(
				getPinInfo().getPinCodec());
		ResponseAPDU response = getPinEntryApplication()
				.sendModifyRequest(template, pinCodec, isEnterCurrentPin(),
						getMsgPrompts(indirect));
		getCardProduct().checkResponse(template, response);
	}

	@Override
	public void changeCredential() throws CardApplicationException {
		// The transaction is begun here for all three paths, and ended on return when it was not
		// active before.
		boolean transactionBegun = !getCardConnection().isTransactionActive();
		basicBeginTransaction();
		try {
			// A set newPin selects the literal path with oldPin and newPin; an empty one selects
			// secure pin entry or prompting.
			if (!CryptoTools.isEmpty(getNewPin())) {
				// this is change credential by literal
				if (isSameValueForAllPins()) {
					for (IPinInfo pinInfo : getSupportedPinInfos()) {
						setPinInfo(pinInfo);
						Log.info("set all pins to same value, changing pin "
								+ getPinInfo().getLabel());
						basicChangeCredentialLiteral(getOldPin(), getNewPin());
					}
				} else {
					basicChangeCredentialLiteral(getOldPin(), getNewPin());
				}
			} else {
				// this is change credential by gui
				if (isSupportedSPE()) {
					basicChangeCredentialSpe();
				} else {
					// Enforcement applies only with sameValueForAllPins off; since isSupportedSPE
					// is false whenever that flag is set, a change of all PINs falls back to
					// prompting instead of failing with SpeRequiredException.
					if (isEnforceSPE()) {
						if (!isSameValueForAllPins()) {
							throw new SpeRequiredException();
						}
					}
					basicChangeCredentialGui();
				}
			}
		} finally {
			if (transactionBegun) {
				try {
					getCardConnection().endTransaction();
				} catch (CardException e) {
					// ignore, so that the change's own failure is not hidden
				}
			}
		}
	}

	/**
	 * Keep only the <code>pinInfos</code> that are not fixed and whose pin
	 * state reports them as changeable.
	 * 
	 * @param pinInfos
	 * 
	 * @return An array of the changeable {@link IPinInfo} instances.
	 * 
	 * @throws CardApplicationException
	 *             if an error occurs or if the {@link IPinStateApplication} is
	 *             not supported by the card.
	 * 
	 */
	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		// A new pin state application is created on each call; fixed PINs are dropped without
		// querying their state because of the short-circuit, kept ones stay in input order, and an
		// empty input gives an empty array.
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		IPinStateApplication pinStateApp = getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		for (IPinInfo pinInfo : pinInfos) {
			if (!pinInfo.isFixed()
					&& pinStateApp.getPinState(pinInfo).isChangeable()) {
				result.add(pinInfo);
			}
		}
		return result.toArray(new IPinInfo[result.size()]);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IChangeCredentialApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "ChangeCredentialApp";
	}

	/**
	 * Single prompt for direct secure pin entry that covers current and new PIN together, filled
	 * with the codec's length limits.
	 */
	protected IMessage getMsgPromptDirect() {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(codec.getMinCharacters());
		String maxLength = String.valueOf(codec.getMaxCharacters());
		IMessage plainMsg = getMessage(
				"AbstractChangeCredentialApp.pinDirect.promptSPE",
				terminalLabel, pinLabel, minLength, maxLength);
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this,
				getPinInfo() });
	}

	/**
	 * The new-PIN prompt carries the codec's length limits, e.g. a codec with 6 and 8 characters
	 * fills "6" and "8" into the message; securePinEntry picks the reader wording over the dialog
	 * wording.
	 */
	protected IMessage getMsgPromptNew(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(codec.getMinCharacters());
		String maxLength = String.valueOf(codec.getMaxCharacters());
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage(
					"AbstractChangeCredentialApp.pinNew.promptSPE",
					terminalLabel, pinLabel, minLength, maxLength);
		} else {
			plainMsg = getMessage(
					"AbstractChangeCredentialApp.pinNew.promptGUI",
					terminalLabel, pinLabel, minLength, maxLength);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this,
				getPinInfo() });
	}

	/**
	 * Old-PIN and repeat prompts carry only the terminal name and PIN label, without length
	 * limits.
	 */
	protected IMessage getMsgPromptOld(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage(
					"AbstractChangeCredentialApp.pinOld.promptSPE",
					terminalLabel, pinLabel);
		} else {
			plainMsg = getMessage(
					"AbstractChangeCredentialApp.pinOld.promptGUI",
					terminalLabel, pinLabel);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this,
				getPinInfo() });
	}

	protected IMessage getMsgPromptRepeat(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage(
					"AbstractChangeCredentialApp.pinRepeat.promptSPE",
					terminalLabel, pinLabel);
		} else {
			plainMsg = getMessage(
					"AbstractChangeCredentialApp.pinRepeat.promptGUI",
					terminalLabel, pinLabel);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this,
				getPinInfo() });
	}

	/**
	 * Indirect entry gives separate prompts, three with enterCurrentPin (old, new, repeat) or two
	 * without; direct entry gives one, the combined prompt or, without the current PIN, the
	 * new-PIN prompt.
	 */
	protected IMessage[] getMsgPrompts(boolean indirect)
			throws CardApplicationException {
		ArrayList<IMessage> messages = new ArrayList<IMessage>(3);
		if (indirect) {
			if (isEnterCurrentPin()) {
				messages.add(getMsgPromptOld(true)); // secure pin entry
			}
			messages.add(getMsgPromptNew(true)); // secure pin entry
			messages.add(getMsgPromptRepeat(true)); // secure pin entry
		} else {
			if (isEnterCurrentPin()) {
				messages.add(getMsgPromptDirect());
			} else {
				messages.add(getMsgPromptNew(true)); // secure pin entry
			}
		}
		return messages.toArray(new IMessage[messages.size()]);
	}

	/**
	 * Titles ignore securePinEntry and are the same for both entry modes.
	 */
	protected IMessage getMsgTitleNew(boolean securePinEntry) {
		return getMessage("AbstractChangeCredentialApp.pinNew.title");
	}

	protected IMessage getMsgTitleOld(boolean securePinEntry) {
		return getMessage("AbstractChangeCredentialApp.pinOld.title");
	}

	protected IMessage getMsgTitleRepeat(boolean securePinEntry) {
		return Msg.getMessage("AbstractChangeCredentialApp.pinRepeat.title");
	}

	public Secret getNewPin() {
		return newPin;
	}

	public Secret getOldPin() {
		return oldPin;
	}

	public boolean isEnterCurrentPin() {
		return enterCurrentPin;
	}

	@Override
	public boolean isSameValueForAllPins() {
		return sameValueForAllPins;
	}

	@Override
	public boolean isSupportedSPE() {
		// Secure pin entry counts as supported only when the reader supports modify for this
		// codec, it is not disabled and sameValueForAllPins is off; any CardApplicationException
		// from the check counts as unsupported.
		try {
			return getPinEntryApplication().supportsPinModify(
					getPinInfo().getPinCodec())
					&& !isDisableSPE() && !isSameValueForAllPins();
		} catch (CardApplicationException e) {
			return false;
		}
	}

	public void setEnterCurrentPin(boolean enterCurrentPin) {
		this.enterCurrentPin = enterCurrentPin;
	}

	@Override
	public void setNewPin(Secret newPin) {
		this.newPin = newPin;
	}

	@Override
	public void setOldPin(Secret oldPin) {
		this.oldPin = oldPin;
	}

	@Override
	public void setSameValueForAllPins(boolean sameValueForAllPins) {
		this.sameValueForAllPins = sameValueForAllPins;
	}
}
